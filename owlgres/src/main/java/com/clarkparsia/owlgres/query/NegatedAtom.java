/*
 * Wraps one non-null atom to express its negation.
 */
package com.clarkparsia.owlgres.query;

//--------------------------------------------------------------------------------
//
//NegatedAtoms are operator atoms that represent negation. An atom that is not
//negated is called positive.
//
//--------------------------------------------------------------------------------

public class NegatedAtom implements QueryAtom {

	private QueryAtom a;

	public NegatedAtom(QueryAtom a) {
		if (a == null) {
			throw new NullPointerException();
		}

		this.a = a;
	}

	public void accept(QueryAtomVisitor v) {
		v.visit(this);
	}

	public QueryAtom getAtom() {
		return a;
	}

	/**
	 * Unlike the other atoms' copy, this copies the inner atom as well.
	 */
	public NegatedAtom copy() {
		return new NegatedAtom(a.copy());
	}

	/**
	 * Uses the inner atom's hash, so a negated atom and its positive form collide, but equals
	 * separates them because the classes differ.
	 */
	public int hashCode() {
		return a.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof NegatedAtom) {
			NegatedAtom other = (NegatedAtom)obj;
			return a.equals(other.getAtom());
		}
		else {
			return false;
		}
	}
}
