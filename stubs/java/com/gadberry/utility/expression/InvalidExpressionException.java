// Stand-in for gadberry's expression library: an expression that cannot be read.
package com.gadberry.utility.expression;

public class InvalidExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidExpressionException(String message) {
		super(message);
	}
}
