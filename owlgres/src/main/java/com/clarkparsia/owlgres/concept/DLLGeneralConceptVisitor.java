/*
 * Visitor that tells a basic concept from its negation, DLLNot.
 */
package com.clarkparsia.owlgres.concept;

public interface DLLGeneralConceptVisitor {
	public void visit(DLLBasicConcept c);
	public void visit(DLLNot c);
}
