package com.clarkparsia.owlgres.query;

/**
 * A term in an individual position of an atom: a named individual or a variable.
 */
public interface QueryIndividual {
	/**
	 * Calls the visitor method that matches this term's kind.
	 */
	public void accept(QueryIndividualVisitor v);
}
