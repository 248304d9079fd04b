/*
 * Annotates a subject individual with another individual and dispatches to the visitor's
 * object-annotation overload. Hashing and text form come from the shared base.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

public class DLLObjectAnnotationAssertion extends DLLAnnotationAssertionBase<DLLIndividual> {
    public DLLObjectAnnotationAssertion(final DLLAnnotationRoleBase theRole, final DLLIndividual theSubject, final DLLIndividual theObject) {
        super(theRole, theSubject, theObject);
    }

    public void accept(final DLLABoxAssertionVisitor v) {
        v.visit(this);
    }

    /**
     * Only assertions of this type match, and they must have equal role, subject and object
     * individual.
     */
    public boolean equals(final Object obj) {
        if (obj instanceof DLLObjectAnnotationAssertion) {
			final DLLObjectAnnotationAssertion other = (DLLObjectAnnotationAssertion) obj;

			return other.getRole().equals(getRole()) &&
            other.getSubject().equals(getSubject()) &&
            other.getObject().equals(getObject());
		}
		else {
			return false;
		}
    }
}
