package com.clarkparsia.owlgres.role;

/**
 * Interface for object properties
 * 
 * 
 */
public interface DLLObjectRole {

    /**
     * Accepts a object role visitor
     * 
     * @param v a visitor
     */
	public void accept(DLLObjectRoleVisitor v);

    /**
     * Determines if this is an auxiliary role
     * 
     * @return true if this is an auxiliary role
     */
	public boolean isAuxiliary();
}
