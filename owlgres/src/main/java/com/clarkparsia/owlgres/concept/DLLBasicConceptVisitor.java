/*
 * Visitor with cases for atomic, object-existential and data-existential basic concepts.
 */
package com.clarkparsia.owlgres.concept;

public interface DLLBasicConceptVisitor {
	public void visit(DLLAtomic c);
	public void visit(DLLObjectExistential c);
	public void visit(DLLDataExistential c);
}
