/*
 * Declares an empty class with only a no-argument constructor and no behaviour.
 */
package com.vallavik.notebook.android2.ws;

public class GetPersonalData {

	public GetPersonalData() {
	}

}
