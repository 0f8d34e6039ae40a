/*
 * Turns an infix expression in the variable x into a postfix token array once, when the object is
 * built, and then evaluates that array for any x. tokenize splits the string. convertToPostfix
 * reorders the tokens with an operator stack, using processOperator and weight. evaluatePostfix
 * runs the result on a second stack and hands each operator to the private evaluate. Both phases
 * reuse the stack field, and evaluate(double) stores x in xVal before running, so calls on one
 * instance must not overlap.
 */
package org.miribex.view.utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

public class Postfix {
	
	private String exp;
	private Stack stack;
	private List out;
	/**
	 * Maps each operator token to its operand count, stored as a string: "2" for infix operators
	 * and "1" for functions. isOperator(String) also uses it to decide which tokens are operators.
	 */
	private Hashtable operatorHash;
	private double xVal;
	private String[] postfix;

	public Postfix(String expression) {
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
	
	public double evaluate(double x) {
		xVal=x;
		return evaluatePostfix(postfix);
	}


	/**
	 * Trace for "sin(x)+1": after ')' discards '(', sin is still on the stack. Then '+' (weight 5,
	 * not above sin's 7) pops sin to the output, giving x sin 1 +.
	 */
	private String[] convertToPostfix() {
		stack = new Stack();
		String[] tokens = tokenize(exp);
		for(int i=0; i<tokens.length; i++) {
			if(isOpenParen(tokens[i]))
				stack.push(tokens[i]);
			else if(isCloseParen(tokens[i])) {
				// A ')' with no '(' below it on the stack makes peek throw EmptyStackException.
				while(!isOpenParen((String)stack.peek())) {
					String op = (String)stack.pop();
					if(!isOpenParen(op))
						out.add(op);
				}
				stack.pop();
			}
			else if(isOperator(tokens[i])) {
				// A function comes before its argument, so it is pushed as it is. For the others,
				// each false return has moved one stacked operator to the output. Retry until op
				// is pushed.
				if("1".equals(operatorHash.get(tokens[i])))
					stack.push(tokens[i]);
				else
					while(!processOperator(tokens[i])) {}
			}
			else { //Its a number or variable x
				out.add(tokens[i]);
			}
		}
		// Operators still stacked at the end are emitted top first, so "1+2*3" yields 1 2 3 * +.
		while(!stack.empty()) {
			out.add(stack.pop());
		}	
		String[] stra = new String[out.size()];
		out.toArray(stra);
		return stra;
	}

	/**
	 * Operands stay strings, and each result is pushed back through String.valueOf and parsed
	 * again when it is used. An empty expression leaves the stack empty, so the final pop throws
	 * EmptyStackException.
	 */
	private double evaluatePostfix(String[] tokens) {
		stack = new Stack();
		for(int i=0; i<tokens.length; i++) {
			if(isOperator(tokens[i])) {
				int noOps=Integer.parseInt((String)operatorHash.get(tokens[i]));
				// The first pop is the right-hand operand: for "10 4 -", op2 is "4" and op1 is
				// "10", and the call gives 10 - 4 = 6.
				String op2=(String)stack.pop();
				String op1=null;
				if(noOps==2)
					op1=(String)stack.pop();
				String result = evaluate(op2,op1,tokens[i]);
				stack.push(result);
			}
			else {
				stack.push(tokens[i]);
			}
		}
		String result = (String)stack.pop();
		if(result.equalsIgnoreCase("x"))
			return xVal;
		return Double.parseDouble(result);
	}

	// op1 is the right-hand operand, op2 the left-hand one (null for unary operators)
	private String evaluate(String op1, String op2, String oper) {
		double dop1, dop2 =0;
		if(op1.equalsIgnoreCase("x"))
			dop1 = xVal;
		else 
			dop1 = Double.parseDouble(op1);
		if(op2!=null)
		if(op2.equalsIgnoreCase("x"))
			dop2 = xVal;
		else
			dop2 = Double.parseDouble(op2);
		double result=0;
		if(oper.equals("+")) {
			result = dop1 + dop2;
		}
		else if(oper.equals("-")) {
			result = dop2 - dop1;
		}
		else if(oper.equals("*")) {
			result = dop1 * dop2;
		}
		else if(oper.equals("/")) {
			result = dop2 / dop1;
		}
		else if(oper.equals("%")) {
			result = dop2 % dop1;
		}
		else if(oper.equals("^")) {
			result = Math.pow(dop2,dop1);
		}
		else if(oper.equalsIgnoreCase("sin")) {
			result = Math.sin(dop1);
		}
		else if(oper.equalsIgnoreCase("asin")) {
			result = Math.asin(dop1);
		}
		else if(oper.equalsIgnoreCase("cos")) {
			result = Math.cos(dop1);
		}
		else if(oper.equalsIgnoreCase("acos")) {
			result = Math.acos(dop1);
		}
		else if(oper.equalsIgnoreCase("tan")) {
			result = Math.tan(dop1);
		}
		else if(oper.equalsIgnoreCase("atan")) {
			result = Math.atan(dop1);
		}
		else if(oper.equalsIgnoreCase("log")) {
			result = Math.log(dop1);
		}
		else if(oper.equalsIgnoreCase("exp")) {
			result = Math.exp(dop1);
		}
		else if(oper.equalsIgnoreCase("sqrt")) {
			result = Math.sqrt(dop1);
		}		
		return String.valueOf(result);
	}

	/**
	 * Spaces only separate tokens. Each of + - * / ^ % ( ) becomes a token of its own, and every
	 * other run of characters is gathered into one token, so "2*sin(x)" gives 2 * sin ( x ).
	 */
	private String[] tokenize(String str) {
		List tok = new ArrayList();
		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<chars.length; i++) {
			if(chars[i]==' ') {
				if(sb.length()>0)tok.add(sb.toString());
				sb = new StringBuffer();
			}
			else if(isOperator(chars[i])) {
				if(sb.length()>0)tok.add(sb.toString());
				tok.add(""+chars[i]);
				sb = new StringBuffer();
			}
			else {
				sb.append(chars[i]);
			}
			
		}
		if(sb.length()>0)tok.add(sb.toString());
		String[] stra = new String[tok.size()];
		tok.toArray(stra);
		return stra;
	}

	private boolean isOperator(char c) {
		if(c=='+')return true;
		if(c=='-')return true;
		if(c=='*')return true;
		if(c=='/')return true;
		if(c=='^')return true;
		if(c=='%')return true;
		if(c=='(')return true;
		if(c==')')return true;
		return false;
	}

	/**
	 * Pushes op and returns true when the stack is empty, its top is '(' or op outweighs the top.
	 * Otherwise it moves the top to the output and returns false. Equal weights therefore pop
	 * first, so "8-3-2" groups as (8-3)-2.
	 */
	private boolean processOperator(String op) {
		if(stack.size()==0) {
			stack.push(op);
			return true;
		}
		else if(isOpenParen((String)stack.peek())) {
			stack.push(op);
			return true;
		}
		else if(hasHigherPrio(op,(String)stack.peek())) {
			stack.push(op);
			return true;
		}
		else {
			out.add(stack.pop());
			return false;
		}
	}

	
	private boolean hasHigherPrio(String o1, String o2) {
		return (weight(o1) > weight(o2));
	}

	/**
	 * '^' and every function reach the operatorHash check and weigh 7. Since 7 is not above 7,
	 * "2^3^2" also groups left to right. Tokens that are not operators weigh 0.
	 */
	private int weight(String o1) {
		if(o1.equals("+")) return 5;
		if(o1.equals("-")) return 5;
		if(o1.equals("*")) return 6;
		if(o1.equals("/")) return 6;
		if(o1.equals("%")) return 6;
		if(o1.equals("(")) return 8;
		if(o1.equals(")")) return 8;
		if(operatorHash.get(o1)!=null) return 7;
		return 0;
	}

	private void print(Object[] values) {
		for(int i=0; i<values.length; i++)
			System.out.println((String)values[i]);
	}

	private boolean isOperator(String token) {
		return (operatorHash.get(token)!=null);
	}

	private boolean isOpenParen(String token) {
		if(token.equals("("))
			return true;
		return false;
	}

	private boolean isCloseParen(String token) {
		if(token.equals(")"))
			return true;
		return false;
	}

	/**
	 * Evaluates 1/log(x) at 10 and prints the result along with the elapsed milliseconds.
	 */
	public static void main1(String[] args) {
		Date start = new Date();
		Postfix p = new Postfix("1/log(x)");
		double correct = Math.sin(45)+2;
		System.out.println("Result="+p.evaluate(10)+"\t\t\tCorrect:"+correct);
		System.out.println("Time:"+(new Date().getTime()-start.getTime()) +" msecs");
	}
	
	
}
