package com.clarkparsia.owlgres.query;

/**
 * A term in the object position of an annotation atom: an individual, a literal or a variable.
 */
public interface QueryAnnotation {
	/**
	 * Calls the visitor method that matches this term's kind.
	 */
	public void accept(QueryAnnotationVisitor v);
}
