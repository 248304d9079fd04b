/*
 * Pairs an atomic concept with an individual, both non-null, and fixes them at construction.
 * accept routes to the visitor overload for concept assertions. equals and hashCode depend only on
 * the concept and the individual, so two assertions with the same pair are interchangeable in
 * hash-based collections. toString writes the form concept(individual).
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.concept.DLLAtomic;

/**
 * A ConceptAssertion on an atomic concept and an individual.
 */
public class DLLConceptAssertion implements DLLABoxAssertion {
	private DLLAtomic atomic;
	private DLLIndividual individual;
	
	/**
	 * Null checks run first, because equals, hashCode and toString use both fields without testing
	 * them.
	 */
	public DLLConceptAssertion(final DLLAtomic theAtomic, final DLLIndividual theIndividual) {
		if (theAtomic == null)
			throw new NullPointerException();
		else if (theIndividual == null)
			throw new NullPointerException();
		
		atomic = theAtomic;
		individual = theIndividual;		
	}

	public void accept(final DLLABoxAssertionVisitor v) {
		v.visit(this);
	}
	
	/**
	 * Any instance of this type or a subtype matches when its individual and concept are equal;
	 * every other object, null included, gives false.
	 */
	public boolean equals(final Object obj) {
		if (obj instanceof DLLConceptAssertion) {	
			final DLLConceptAssertion other = (DLLConceptAssertion) obj;
			
			return other.getIndividual().equals(individual) &&
					other.getAtomic().equals(atomic);
		}
		else {
			return false;
		}
	}

	public DLLAtomic getAtomic() {
		return atomic;
	}

	public DLLIndividual getIndividual() {
		return individual;
	}

	/**
	 * The result is 31*atomic + individual; hashes 2 and 5 give 67.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + atomic.hashCode();
		result = prime * result + individual.hashCode();
		return result;
	}

	public String toString() {
		final StringBuffer buf = new StringBuffer(atomic.toString());		
		
		buf.append("(");
		buf.append(individual.toString());
		buf.append(")");

		return buf.toString();
	}
}
