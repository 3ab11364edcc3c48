// Stand-in for gadberry's expression library: evaluates ParseDep's field dependencies, e.g. ("1"=="1" && !("5" > "10")) || "a"!="".
package com.gadberry.utility.expression;

/**
 * Grammar: or := and ('||' and)*; and := not ('&&' not)*; not := '!' not | '(' or ')' | value op value;
 * value := "quoted" | number; op := == != < > <= >=. Values compare as numbers when both parse, else as strings.
 */
public class Expression {
	private final String s;
	private int pos;

	private Expression(String s) {
		this.s = s;
	}

	public static Argument evaluate(String expression) throws InvalidExpressionException {
		Expression e = new Expression(expression);
		boolean result = e.or();
		e.skipSpaces();
		if (e.pos != e.s.length())
			throw e.error();
		return new Argument(result);
	}

	private boolean or() throws InvalidExpressionException {
		boolean result = and();
		while (take("||"))
			result = and() | result;
		return result;
	}

	private boolean and() throws InvalidExpressionException {
		boolean result = not();
		while (take("&&"))
			result = not() & result;
		return result;
	}

	private boolean not() throws InvalidExpressionException {
		if (take("!"))
			return !not();
		if (take("(")) {
			boolean result = or();
			if (!take(")"))
				throw error();
			return result;
		}
		String left = value();
		String[] ops = {"==", "!=", "<=", ">=", "<", ">"};
		for (String op : ops) {
			if (take(op))
				return compare(left, op, value());
		}
		throw error();
	}

	private String value() throws InvalidExpressionException {
		skipSpaces();
		int start = pos;
		if (pos < s.length() && s.charAt(pos) == '"') {
			int end = s.indexOf('"', pos + 1);
			if (end == -1)
				throw error();
			pos = end + 1;
			return s.substring(start + 1, end);
		}
		while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.' || (pos == start && s.charAt(pos) == '-')))
			pos++;
		if (pos == start)
			throw error();
		return s.substring(start, pos);
	}

	private static boolean compare(String left, String op, String right) {
		int c;
		try {
			c = Double.compare(Double.parseDouble(left), Double.parseDouble(right));
		} catch (NumberFormatException e) {
			c = left.compareTo(right);
		}
		if (op.equals("=="))
			return c == 0;
		if (op.equals("!="))
			return c != 0;
		if (op.equals("<="))
			return c <= 0;
		if (op.equals(">="))
			return c >= 0;
		if (op.equals("<"))
			return c < 0;
		return c > 0;
	}

	private boolean take(String token) {
		skipSpaces();
		if (s.startsWith(token, pos) && !(token.equals("!") && s.startsWith("!=", pos))) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
			pos++;
	}

	private InvalidExpressionException error() {
		return new InvalidExpressionException("Cannot read \"" + s + "\" at " + pos);
	}
}
