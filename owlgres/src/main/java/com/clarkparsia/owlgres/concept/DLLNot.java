package com.clarkparsia.owlgres.concept;

/**
 * The negation of a basic concept, found only on the right of an inclusion.
 */
public class DLLNot
	extends
		DLLGeneralConcept {

	private DLLBasicConcept c;

	public DLLNot(final DLLBasicConcept c) {
		// The inner concept must not be null; equals and hashCode use it.
		if (c == null) {
			throw new NullPointerException();
		}
		this.c = c;
	}

	public void accept(final DLLGeneralConceptVisitor v) {
		v.visit(this);
	}

	public DLLBasicConcept getBasicConcept() {
		return c;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof DLLNot) {
			return c.equals(((DLLNot) obj).getBasicConcept());
		} else {
			return false;
		}
	}

	public int hashCode() {
		// For example, an inner hash of 7 gives -7, so not(C) and C hash differently unless C
		// hashes to 0.
		return -c.hashCode();
	}

	public String toString() {
		return "not(" + c + ")";
	}
}
