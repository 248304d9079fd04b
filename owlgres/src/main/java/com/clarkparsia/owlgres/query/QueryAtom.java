package com.clarkparsia.owlgres.query;

/**
 * An atom of a conjunctive query.
 */
public interface QueryAtom {
	public void accept(QueryAtomVisitor v);
	/**
	 * A new atom; an annotation atom's copy shares its terms.
	 */
	public QueryAtom copy();
}
