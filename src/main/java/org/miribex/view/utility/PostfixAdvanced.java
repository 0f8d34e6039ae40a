/*
 * Parses an infix expression once at construction into postfix tokens, then evaluates them against
 * an array of variable values. Single-letter variables a to z, in either case, are read from that
 * array, so several variables can appear. tokenize, convertToPostfix, processOperator and weight
 * build the postfix form exactly as for one variable. evaluatePostfix and the private evaluate
 * look up each one-letter operand by its alphabet position when it is used. The stack field and
 * xVal are shared by both phases, so calls on one instance must not overlap.
 */
package org.miribex.view.utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class PostfixAdvanced {

	private String exp;
	private Stack stack;
	private List out;
	private Hashtable operatorHash;
	/**
	 * Indexed by letter position, so "a" reads element 0 and "b" element 1. A letter past the
	 * array's end throws ArrayIndexOutOfBoundsException.
	 */
	private double[] xVal;
	private String[] postfix;

	public PostfixAdvanced(String expression) {
		exp = expression;
		out = new ArrayList();
		operatorHash = new Hashtable();
		operatorHash.put("+", "2");
		operatorHash.put("-", "2");
		operatorHash.put("*", "2");
		operatorHash.put("/", "2");
		operatorHash.put("^", "2");
		operatorHash.put("%", "2");
		operatorHash.put("sin", "1");
		operatorHash.put("cos", "1");
		operatorHash.put("tan", "1");
		operatorHash.put("asin", "1");
		operatorHash.put("acos", "1");
		operatorHash.put("atan", "1");
		operatorHash.put("sqrt", "1");
		operatorHash.put("exp", "1");
		operatorHash.put("log", "1");
		postfix = convertToPostfix();
	}

	/**
	 * The array is stored, not copied, and read only during this call. It must be at least as long
	 * as the highest letter used requires.
	 */
	public double evaluate(double[] x) {
		xVal = x;
		return evaluatePostfix(postfix);
	}

	/**
	 * The operator stack keeps precedence: in "a*b-a/a", '-' pops '*' because 5 does not exceed 6,
	 * while '/' stacks above '-'. The result is a b * a a / -.
	 */
	private String[] convertToPostfix() {
		stack = new Stack();
		String[] tokens = tokenize(exp);
		for (int i = 0; i < tokens.length; i++) {
			if (isOpenParen(tokens[i])) {
				stack.push(tokens[i]);
			} else if (isCloseParen(tokens[i])) {
				while (!isOpenParen((String) stack.peek())) {
					String op = (String) stack.pop();
					if (!isOpenParen(op))
						out.add(op);
				}
				stack.pop();
			} else if (isOperator(tokens[i])) {
				// A function comes before its argument, so it is pushed as it is. For the others,
				// each false return has moved one stacked operator to the output. Retry until the
				// token is pushed.
				if ("1".equals(operatorHash.get(tokens[i])))
					stack.push(tokens[i]);
				else
					while (!processOperator(tokens[i])) {
					}
			} else { // Its a number or a single-letter variable
				out.add(tokens[i]);
			}
		}
		while (!stack.empty()) {
			out.add(stack.pop());
		}
		String[] stra = new String[out.size()];
		out.toArray(stra);
		return stra;
	}

	private double evaluatePostfix(String[] tokens) {
		stack = new Stack();
		for (int i = 0; i < tokens.length; i++) {
			if (isOperator(tokens[i])) {
				int noOps = Integer.parseInt((String) operatorHash
						.get(tokens[i]));
				// The first pop is the right-hand operand, so for "a b -" the call gets op2 = "b"
				// and op1 = "a" and computes a - b.
				String op2 = (String) stack.pop();
				String op1 = null;
				if (noOps == 2)
					op1 = (String) stack.pop();
				String result = evaluate(op2, op1, tokens[i]);
				stack.push(result);
			} else {
				stack.push(tokens[i]);
			}
		}
		String result = (String) stack.pop();
		// Only a one-character letter counts as a variable. A multi-letter token that is not an
		// operator reaches parseDouble and throws NumberFormatException.
		if (result.matches("[a-zA-Z]")) {
			// "c" and "C" give index 2.
			int index = Character.toLowerCase(result.charAt(0)) - 'a';
			return xVal[index];
		}
		return Double.parseDouble(result);
	}

	private String evaluate(String op1, String op2, String oper) {
		double dop1, dop2 = 0;
		// op1 is the right-hand operand and op2 the left-hand one, null for functions.
		// Order-sensitive operators therefore put dop2 first.
		if (op1.matches("[a-zA-Z]")) {
			int index = Character.toLowerCase(op1.charAt(0)) - 'a';
			dop1 = xVal[index];
		} else
			dop1 = Double.parseDouble(op1);
		if (op2 != null)
			if (op2.matches("[a-zA-Z]")) {
				int index = Character.toLowerCase(op2.charAt(0)) - 'a';
				dop2 = xVal[index];
			} else
				dop2 = Double.parseDouble(op2);
		double result = 0;
		if (oper.equals("+")) {
			result = dop1 + dop2;
		} else if (oper.equals("-")) {
			result = dop2 - dop1;
		} else if (oper.equals("*")) {
			result = dop2 * dop1;
		} else if (oper.equals("/")) {
			result = dop2 / dop1;
		} else if (oper.equals("%")) {
			result = dop2 % dop1;
		} else if (oper.equals("^")) {
			result = Math.pow(dop2, dop1);
		} else if (oper.equalsIgnoreCase("sin")) {
			result = Math.sin(dop1);
		} else if (oper.equalsIgnoreCase("asin")) {
			result = Math.asin(dop1);
		} else if (oper.equalsIgnoreCase("cos")) {
			result = Math.cos(dop1);
		} else if (oper.equalsIgnoreCase("acos")) {
			result = Math.acos(dop1);
		} else if (oper.equalsIgnoreCase("tan")) {
			result = Math.tan(dop1);
		} else if (oper.equalsIgnoreCase("atan")) {
			result = Math.atan(dop1);
		} else if (oper.equalsIgnoreCase("log")) {
			result = Math.log(dop1);
		} else if (oper.equalsIgnoreCase("exp")) {
			result = Math.exp(dop1);
		} else if (oper.equalsIgnoreCase("sqrt")) {
			result = Math.sqrt(dop1);
		}
		return String.valueOf(result);
	}

	/**
	 * Only spaces and + - * / ^ % ( ) split the text, so "ab" stays one token, while "a b" gives
	 * two.
	 */
	private String[] tokenize(String str) {
		List tok = new ArrayList();
		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ' ') {
				if (sb.length() > 0)
					tok.add(sb.toString());
				sb = new StringBuffer();
			} else if (isOperator(chars[i])) {
				if (sb.length() > 0)
					tok.add(sb.toString());
				tok.add("" + chars[i]);
				sb = new StringBuffer();
			} else {
				sb.append(chars[i]);
			}

		}
		if (sb.length() > 0)
			tok.add(sb.toString());
		String[] stra = new String[tok.size()];
		tok.toArray(stra);
		return stra;
	}

	private boolean isOperator(char c) {
		if (c == '+')
			return true;
		if (c == '-')
			return true;
		if (c == '*')
			return true;
		if (c == '/')
			return true;
		if (c == '^')
			return true;
		if (c == '%')
			return true;
		if (c == '(')
			return true;
		if (c == ')')
			return true;
		return false;
	}

	/**
	 * A false return means one stacked operator has moved to the output. The caller retries until
	 * this returns true.
	 */
	private boolean processOperator(String op) {
		if (stack.size() == 0) {
			stack.push(op);
			return true;
		} else if (isOpenParen((String) stack.peek())) {
			stack.push(op);
			return true;
		} else if (hasHigherPrio(op, (String) stack.peek())) {
			stack.push(op);
			return true;
		} else {
			out.add(stack.pop());
			return false;
		}
	}

	private boolean hasHigherPrio(String o1, String o2) {
		return (weight(o1) > weight(o2));
	}

	/**
	 * '^' and all functions fall through to the operatorHash check and weigh 7. Non-operators
	 * weigh 0.
	 */
	private int weight(String o1) {
		if (o1.equals("+"))
			return 5;
		if (o1.equals("-"))
			return 5;
		if (o1.equals("*"))
			return 6;
		if (o1.equals("/"))
			return 6;
		if (o1.equals("%"))
			return 6;
		if (o1.equals("("))
			return 8;
		if (o1.equals(")"))
			return 8;
		if (operatorHash.get(o1) != null)
			return 7;
		return 0;
	}

	private void print(Object[] values) {
		for (int i = 0; i < values.length; i++)
			System.out.println((String) values[i]);
	}

	private boolean isOperator(String token) {
		return (operatorHash.get(token) != null);
	}

	private boolean isOpenParen(String token) {
		if (token.equals("("))
			return true;
		return false;
	}

	private boolean isCloseParen(String token) {
		if (token.equals(")"))
			return true;
		return false;
	}

	/**
	 * With a = 10 and b = 20, "a*b-a/a" computes 10*20 - 10/10 = 200 - 1 = 199.0.
	 */
	public static void main1(String[] args) {
		Date start = new Date();
		PostfixAdvanced p = new PostfixAdvanced("a*b-a/a");

		double correct = Math.sin(45) + 2;

		double abc[] = { 10.0, 20.0 };
		System.out.println("Result=" + p.evaluate(abc) + "\t\t\tCorrect:"
				+ correct);
		System.out.println("Time:"
				+ (new Date().getTime() - start.getTime()) + " msecs");
	}

}
