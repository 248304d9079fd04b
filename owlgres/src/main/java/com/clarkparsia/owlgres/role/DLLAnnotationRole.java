package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLNamedEntity;

/**
 * Interface for OWL annotation properties
 * 
 */
public interface DLLAnnotationRole extends DLLNamedEntity {
    
    /**
     * Accepts a visitor
     * 
     * @param visitor a visitor
     */
    public void accept(DLLAnnotationRoleVisitor visitor);
    
}
