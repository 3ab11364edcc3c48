/*
 * Checked exception whose getMessage returns the string given to its constructor, kept in its own
 * field.
 */
package com.vallavik.notebook.android2.ws;

public class LoginReqException extends Exception {
	private static final long serialVersionUID = -6286034866948606079L;
	private String message;
	public LoginReqException(String string){
		message = string;
	}
	public String getMessage(){
		return message;
	}
}
