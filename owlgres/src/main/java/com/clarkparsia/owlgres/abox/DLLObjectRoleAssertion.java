/*
 * Links two individuals through a basic object role, with all three fixed and non-null after
 * construction. accept routes to the visitor's object-role overload. The same-individual subtype
 * overrides accept but keeps equals and hashCode, so equality between the two rests only on role,
 * subject and object. toString writes role(subject,object).
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;

/**
 * An assertion on an object role and two individuals.
 */
public class DLLObjectRoleAssertion implements DLLABoxAssertion {
	private DLLIndividual object;
	private DLLBasicObjectRole role;
	private DLLIndividual subject;
	
	/**
	 * The subtype passes a role it builds itself, so only the subject and object can be null from
	 * that path.
	 */
	public DLLObjectRoleAssertion(final DLLBasicObjectRole theRole, final DLLIndividual theSubject, final DLLIndividual theObject) {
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

	public void accept(final DLLABoxAssertionVisitor v) {
		v.visit(this);
	}
	
	/**
	 * The instanceof test also accepts subtypes, so a same-individual assertion can equal a plain
	 * one that has the same role, subject and object.
	 */
	public boolean equals(final Object obj) {
		if (obj instanceof DLLObjectRoleAssertion) {	
			final DLLObjectRoleAssertion other = (DLLObjectRoleAssertion) obj;
			
			return other.getRole().equals(role) &&
					other.getSubject().equals(subject) &&
					other.getObject().equals(object);
		}
		else {
			return false;
		}
	}

	public DLLIndividual getObject() {
		return object;
	}

	public DLLBasicObjectRole getRole() {
		return role;
	}

	public DLLIndividual getSubject() {
		return subject;
	}

	/**
	 * The result is 961*role + 31*subject + object; with hashes 1, 2 and 3 it is 1026.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + role.hashCode();
		result = prime * result + subject.hashCode();
		result = prime * result + object.hashCode();
		return result;
	}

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
