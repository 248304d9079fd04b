/*
 * Named individual that acts as both a named entity and a query individual, with equality and
 * hashing based only on its name.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryIndividualVisitor;

public class DLLIndividual
	implements
		DLLNamedEntity,
		QueryIndividual {
		
	private String name;

	/**
	 * Refusing null here lets equals and hashCode use name without checks.
	 */
	public DLLIndividual(final String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}

	public void accept(final DLLNamedEntityVisitor v) {
		v.visit(this);
	}

	public void accept(final QueryIndividualVisitor v) {
		v.visit(this);
	}

	/**
	 * The copy wraps a new String with the same characters, so it equals this instance.
	 */
	public DLLIndividual copy() {
		return new DLLIndividual(new String(name));
	}

	public boolean equals(final Object obj) {
		if (obj instanceof DLLIndividual) {
			final DLLIndividual other = (DLLIndividual) obj;
			return name.equals(other.getName());
		} else {
			return false;
		}
	}

	public String getName() {
		return name;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
