/*
 * The concept exists R, or exists inv(R), over a non-null object role. Equality, hash code and
 * text derive from the role, so two existentials on equal roles are equal. The hash is 31 times
 * the role's hash plus 1, one less than the data existential's.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.role.DLLObjectRole;

/**
 * The concept exists R, or exists inv(R) when the role is an inverse.
 */
public class DLLObjectExistential
	extends
		DLLBasicConcept {

	private DLLObjectRole role;

	public DLLObjectExistential(final DLLObjectRole role) {
		if (role == null) {
			throw new NullPointerException();
		}
		this.role = role;
	}

	public void accept(final DLLBasicConceptVisitor v) {
		v.visit(this);
	}

	public DLLObjectRole getRole() {
		return role;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof DLLObjectExistential) {
			return role.equals(((DLLObjectExistential) obj).getRole());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return 31 * role.hashCode() + 1;
	}

	public String toString() {
		return "exists(" + role + ")";
	}
}
