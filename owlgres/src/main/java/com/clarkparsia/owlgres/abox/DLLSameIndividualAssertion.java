package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;

import org.semanticweb.owl.vocab.OWLRDFVocabulary;

/**
 * A special case of DLLObjectRoleAssertion for indicating owl:sameAs relations between the
 * object and subject of the object role assertion.
 */
public class DLLSameIndividualAssertion extends DLLObjectRoleAssertion {
	/**
	 * A fresh owl:sameAs role is built for every instance. Null checks on subject and object
	 * happen in the superclass constructor.
	 */
	public DLLSameIndividualAssertion(final DLLIndividual theSubject, final DLLIndividual theObject) {
        super(new DLLBasicObjectRole(OWLRDFVocabulary.OWL_SAME_AS.getURI().toASCIIString()),
				theSubject, theObject);
	}
	
    /**
     * Without this override, visitors would receive the inherited visit(DLLObjectRoleAssertion)
     * call.
     */
    public void accept(final DLLABoxAssertionVisitor v) {
        v.visit(this);
    }
}
