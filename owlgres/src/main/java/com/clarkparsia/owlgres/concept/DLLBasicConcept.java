package com.clarkparsia.owlgres.concept;

/**
 * An atomic concept or the existential of a role (exists R, exists inv(R), exists U).
 */
public abstract class DLLBasicConcept
	extends
		DLLGeneralConcept {

	/**
	 * General-concept visitors see every basic concept through one method. The specific kind is
	 * reached through the basic-concept accept.
	 */
	public void accept(final DLLGeneralConceptVisitor v) {
		v.visit(this);
	}

	public abstract void accept(DLLBasicConceptVisitor v);

}
