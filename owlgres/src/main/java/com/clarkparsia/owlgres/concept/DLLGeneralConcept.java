package com.clarkparsia.owlgres.concept;

/**
 * A concept that may stand on the right of an inclusion: a basic concept or its negation.
 */
public abstract class DLLGeneralConcept {

	/**
	 * Visitors tell apart only basic concepts and their negations.
	 */
	public abstract void accept(DLLGeneralConceptVisitor v);

}
