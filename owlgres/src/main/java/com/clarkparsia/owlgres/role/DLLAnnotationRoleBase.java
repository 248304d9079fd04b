/*
 * Annotation role whose identity is its name alone. The constructor rejects a null name, and
 * equals and hashCode both use the name, so two instances with the same name act as the same map
 * key. It accepts both an annotation-role visitor and a named-entity visitor.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLNamedEntityVisitor;

/**
 * Annotation role (annotation property), identified by its name.
 *
 */
public class DLLAnnotationRoleBase implements DLLAnnotationRole {

    private String name;

    public DLLAnnotationRoleBase(String name) {
        if (name == null) throw new NullPointerException();
        this.name = name;
    }

    public void accept(DLLAnnotationRoleVisitor visitor) {
        visitor.visit(this);
    }

    public void accept(DLLNamedEntityVisitor v) {
        v.visit(this);
    }

    public String getName() {
        return name;
    }

    /**
     * Because the test is instanceof, a subclass instance with the same name also compares equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DLLAnnotationRoleBase) {
            return name.equals(((DLLAnnotationRoleBase) obj).getName());
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
