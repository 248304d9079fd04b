/*
 * Atomic concept identified by its non-null name alone: equality, hash code and string form all
 * come from the name. It accepts both the basic-concept and the named-entity visitor, so it can be
 * handled as a concept or as a named entity.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.DLLNamedEntityVisitor;

/**
 * Atomic concept whose identity is its name alone.
 */
public class DLLAtomic
	extends
		DLLBasicConcept
	implements
		DLLNamedEntity {

	private String name;

	public DLLAtomic(final String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}

	public void accept(final DLLBasicConceptVisitor v) {
		v.visit(this);
	}

	public void accept(final DLLNamedEntityVisitor v) {
		v.visit(this);
	}

	public String getName() {
		return name;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof DLLAtomic) {
			return name.equals(((DLLAtomic) obj).getName());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
