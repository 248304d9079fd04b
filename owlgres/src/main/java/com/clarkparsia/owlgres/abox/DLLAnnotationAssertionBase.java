/*
 * Holds the role, subject and object shared by the two annotation assertion kinds, with the object
 * type given by the subclass. The base fixes hashing and text form, while each subclass supplies
 * accept and equals. Because equals checks the concrete class, an object annotation and a constant
 * annotation never compare equal, even if their hash codes match.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

public abstract class DLLAnnotationAssertionBase<T> implements DLLABoxAssertion {
    private DLLAnnotationRoleBase role;
    private DLLIndividual subject;
    private T object;

    /**
     * All three arguments must be non-null, because hashCode and toString dereference them without
     * further checks.
     */
    public <E> DLLAnnotationAssertionBase(final DLLAnnotationRoleBase theRole, final DLLIndividual theSubject, final T theObject) {
        if (theRole == null)
            throw new NullPointerException();
        else if (theSubject == null)
            throw new NullPointerException();
        else if (theObject == null)
            throw new NullPointerException();

        role = theRole;
        subject = theSubject;
        object = theObject;
    }

    public DLLAnnotationRoleBase getRole() {
        return role;
    }

    public DLLIndividual getSubject() {
        return subject;
    }

    public T getObject() {
        return object;
    }

    public abstract void accept(DLLABoxAssertionVisitor v);

    /**
     * Subclasses compare role, subject and object, which keeps equals in line with the shared
     * hashCode.
     */
    public abstract boolean equals(final Object obj);

    /**
     * Starting from 0, the result works out to 961*role + 31*subject + object with int wraparound;
     * role 1, subject 2 and object 3 give 1026.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + role.hashCode();
        result = prime * result + subject.hashCode();
        result = prime * result + object.hashCode();
        return result;
    }

    /**
     * The output has the form role(subject,object), built from each part's own toString.
     */
    public String toString() {
        final StringBuffer buf = new StringBuffer(role.toString());

        buf.append("(");
        buf.append(subject.toString());
        buf.append(",");
        buf.append(object.toString());
        buf.append(")");

        return buf.toString();
    }

}
