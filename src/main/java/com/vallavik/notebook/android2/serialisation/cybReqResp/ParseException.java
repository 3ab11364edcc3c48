/*
 * Checked exception that carries only a message string.
 */
package com.vallavik.notebook.android2.serialisation.cybReqResp;

public class ParseException extends Exception {

	private static final long serialVersionUID = 2978516140735204371L;

	public ParseException(String message) {
		super(message);
	}
}
