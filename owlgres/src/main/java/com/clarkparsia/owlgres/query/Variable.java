package com.clarkparsia.owlgres.query;

/**
 * The most general type of term in a conjunctive query.  An undistinguished variable is existentially quantified.
 * 
 *
 */
public interface Variable extends QueryIndividual, QueryLiteral, QueryAnnotation {
	/**
	 * False for an undistinguished, existentially quantified variable.
	 */
	public boolean isDistinguished();
	public Variable copy();
}
