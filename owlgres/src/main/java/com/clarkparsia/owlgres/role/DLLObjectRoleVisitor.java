package com.clarkparsia.owlgres.role;

/**
 * Interface for object property visitors
 * 
 * 
 */
public interface DLLObjectRoleVisitor {
	/**
	 * An inverse role arrives through the second method, and getBasicRole unwraps it.
	 */
	public void visit(DLLBasicObjectRole r);
	public void visit(DLLInverseObjectRole r);
}
