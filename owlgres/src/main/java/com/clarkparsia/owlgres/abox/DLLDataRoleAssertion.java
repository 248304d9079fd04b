/*
 * Links a subject individual to a literal through a data role, with all three fixed and non-null
 * after construction. accept routes to the visitor's data-role overload. equals, hashCode and
 * toString all use the same three fields, so equal assertions hash alike. The text form is
 * role(subject,literal).
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.role.DLLDataRole;

/**
 * A DataRoleAssertion on a data role and a subject and a (literal) object.
 */
public class DLLDataRoleAssertion implements DLLABoxAssertion {
	private DLLLiteral object;
	private DLLDataRole role;
	private DLLIndividual subject;
	
	/**
	 * The checks run in order role, subject, object, and the first null found throws; the later
	 * methods rely on none being null.
	 */
	public DLLDataRoleAssertion(final DLLDataRole theRole, final DLLIndividual theSubject, final DLLLiteral theObject) {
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
	 * Compares role, then subject, then object, and stops at the first mismatch; objects of other
	 * types, null included, give false.
	 */
	public boolean equals(final Object obj) {
		if (obj instanceof DLLDataRoleAssertion) {	
			final DLLDataRoleAssertion other = (DLLDataRoleAssertion) obj;
			
			return other.getRole().equals(role) &&
					other.getSubject().equals(subject) &&
					other.getObject().equals(object);
		}
		else {
			return false;
		}
	}

	public DLLLiteral getObject() {
		return object;
	}

	public DLLDataRole getRole() {
		return role;
	}

	public DLLIndividual getSubject() {
		return subject;
	}

	/**
	 * Role, subject and object hashes of 1, 2 and 3 give 31*(31*1+2)+3 = 1026, and the int
	 * arithmetic wraps on overflow.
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
