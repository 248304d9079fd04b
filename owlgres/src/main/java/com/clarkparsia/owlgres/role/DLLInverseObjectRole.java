/*
 * Wraps one basic role to stand for its inverse, and delegates the auxiliary flag and the name
 * inside "inv(...)" to that role.
 */
package com.clarkparsia.owlgres.role;

/**
 * Inverse object role, can only exist as an internal structure.
 * 
 *
 */
public class DLLInverseObjectRole implements DLLObjectRole {
    
    private DLLBasicObjectRole r;

    public DLLInverseObjectRole(DLLBasicObjectRole r) {
        if (r == null) throw new NullPointerException();
        this.r = r;
    }
    
    /* (non-Javadoc)
	 * @see com.clarkparsia.owlgres.role.DLLObjectRole#accept(com.clarkparsia.owlgres.role.DLLObjectRoleVisitor)
	 */
    public void accept(DLLObjectRoleVisitor v) {
        v.visit(this);
    }
    
    public DLLBasicObjectRole getBasicRole() {
        return r;
    }

    public boolean isAuxiliary() {
        return r.isAuxiliary();
    }
    
    public String toString() {
        return "inv(" + r.toString() + ")";
    }

    public int hashCode() {
        // Shares the wrapped role's hash, so an inverse and its own basic role collide in hash
        // sets, but they are never equal because equals requires another inverse.
        return r.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof DLLInverseObjectRole) {
            DLLInverseObjectRole other = (DLLInverseObjectRole) obj;
            return r.equals(other.getBasicRole());
        }
        else{
            return false;
        }
    }
}
