/*
 * Data role whose identity is its name alone. The constructor rejects a null name, and equals and
 * hashCode compare and hash only that name. This lets a separately built instance look up ids in
 * the store's data-role map.
 */
package com.clarkparsia.owlgres.role;

import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.DLLNamedEntityVisitor;

/**
 * Data role (datatype property), identified by its name.
 *
 */
public class DLLDataRole implements DLLNamedEntity {

    private String name;

    public DLLDataRole(String name) {
        if (name == null) throw new NullPointerException();
        this.name = name;
    }

    public void accept(DLLNamedEntityVisitor v) {
        v.visit(this);
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        if (obj instanceof DLLDataRole) {
            return name.equals(((DLLDataRole) obj).getName());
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
