// Stand-in for gadberry's expression library: the (boolean) result of Expression.evaluate.
package com.gadberry.utility.expression;

public class Argument {
	private final boolean value;

	Argument(boolean value) {
		this.value = value;
	}

	public boolean toBoolean() {
		return value;
	}
}
