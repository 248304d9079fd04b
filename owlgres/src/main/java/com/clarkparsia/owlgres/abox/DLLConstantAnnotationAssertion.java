/*
 * Annotates a subject individual with a literal value and dispatches to the visitor's
 * constant-annotation overload. Hashing and text form come from the shared base.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

public class DLLConstantAnnotationAssertion extends DLLAnnotationAssertionBase<DLLLiteral> {
    public DLLConstantAnnotationAssertion(final DLLAnnotationRoleBase theRole, final DLLIndividual theSubject, final DLLLiteral theObject) {
        super(theRole, theSubject, theObject);
    }

    /**
     * Since this is the static type, the DLLConstantAnnotationAssertion overload is chosen rather
     * than the object-annotation one.
     */
    public void accept(final DLLABoxAssertionVisitor v) {
        v.visit(this);
    }

    /**
     * Only assertions of this type match, and they must have equal role, subject and literal, so
     * null and other annotation kinds give false.
     */
    public boolean equals(final Object obj) {
        if (obj instanceof DLLConstantAnnotationAssertion) {
			final DLLConstantAnnotationAssertion other = (DLLConstantAnnotationAssertion) obj;

			return other.getRole().equals(getRole()) &&
            other.getSubject().equals(getSubject()) &&
            other.getObject().equals(getObject());
		}
		else {
			return false;
		}
    }
}
