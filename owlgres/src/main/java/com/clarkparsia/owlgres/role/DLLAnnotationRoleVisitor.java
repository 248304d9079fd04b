package com.clarkparsia.owlgres.role;

/**
 * Interface for annotation role visitors
 * 
 * 
 */
public interface DLLAnnotationRoleVisitor {
	/**
	 * Has a single callback, which takes the concrete DLLAnnotationRoleBase type.
	 */
	public void visit(DLLAnnotationRoleBase r);
}
