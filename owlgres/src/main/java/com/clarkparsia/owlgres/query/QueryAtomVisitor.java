/*
 * Visitor over query atoms: atomic, object role, data role, negated and annotation role.
 */
package com.clarkparsia.owlgres.query;

public interface QueryAtomVisitor {
	public void visit(AtomicAtom a);
	public void visit(ObjectRoleAtom a);
	public void visit(DataRoleAtom a);
	public void visit(NegatedAtom a);
	public void visit(AnnotationRoleAtom a);
}
