/*
 * Declares one visit overload per assertion kind, and the assertion classes' accept methods call
 * the overload matching their own type.
 */
package com.clarkparsia.owlgres.abox;

/**
 * An interface for ABox assertion visitors.
 */
public interface DLLABoxAssertionVisitor {
	public void visit(DLLConceptAssertion a);

	public void visit(DLLDataRoleAssertion a);

	public void visit(DLLObjectRoleAssertion a);
	
	public void visit(DLLSameIndividualAssertion a);

    public void visit(DLLObjectAnnotationAssertion a);

    public void visit(DLLConstantAnnotationAssertion a);
}
