package com.clarkparsia.owlgres.query;

/**
 * A term in a value position of a data role atom: a literal or a variable.
 */
public interface QueryLiteral {
	/**
	 * Calls the visitor method that matches this term's kind.
	 */
	public void accept(QueryLiteralVisitor v);
}
