/*
 * Holds a named atomic object role. Equality and hashing use only the name, so two roles with the
 * same name but different auxiliary flags are equal. Visitors of both role and named entity kinds
 * are dispatched to this object itself.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.DLLNamedEntityVisitor;

/**
 * Object role which is a basic atomic role
 *
 */
public class DLLBasicObjectRole implements DLLObjectRole, DLLNamedEntity {
    
    private String name;
    private boolean auxiliary = false;

    public DLLBasicObjectRole(String name) {
        this(name, false);
    }

    public DLLBasicObjectRole(String name, boolean auxiliary) {
        // A null name is rejected here, because equals, hashCode and toString all read it without
        // checks.
        if (name == null) throw new NullPointerException();
        this.name = name;
        this.auxiliary = auxiliary;
    }
    
    /* (non-Javadoc)
	 * @see com.clarkparsia.owlgres.role.DLLObjectRole#accept(com.clarkparsia.owlgres.role.DLLObjectRoleVisitor)
	 */
    public void accept(DLLObjectRoleVisitor v) {
        v.visit(this);
    }

    public void accept(DLLNamedEntityVisitor v) {
        v.visit(this);
    }
    
    /* (non-Javadoc)
	 * @see com.clarkparsia.owlgres.role.DLLObjectRole#isAuxiliary()
	 */
    public boolean isAuxiliary() {
        return auxiliary;
    }
    
    public DLLBasicObjectRole copy() {
        // The auxiliary flag is carried into the copy even though equals ignores it.
        return new DLLBasicObjectRole(new String(name), auxiliary);
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof DLLBasicObjectRole){
            DLLBasicObjectRole other = (DLLBasicObjectRole) obj;
            return name.equals(other.getName());
        }
        else{
            return false;
        }
    }
    
    public String getName() {
    	return name;
    }
    
    public int hashCode() {
        return name.hashCode();
    }
    
    public String toString() {
        return name;
    }
}
