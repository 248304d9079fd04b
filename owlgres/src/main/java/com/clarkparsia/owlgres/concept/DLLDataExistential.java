/*
 * The concept exists U over a non-null data role. Equality, hash code and text all derive from the
 * role. The hash is 31 times the role's hash plus 2, one more than the object existential's, so a
 * role hash of 5 gives 157 here and 156 there.
 */
package com.clarkparsia.owlgres.concept;

import com.clarkparsia.owlgres.role.DLLDataRole;

/**
 * The concept exists U for a data role U.
 */
public class DLLDataExistential
	extends
		DLLBasicConcept {

	private DLLDataRole role;

	public DLLDataExistential(final DLLDataRole role) {
		if (role == null) {
			throw new NullPointerException();
		}
		this.role = role;
	}

	public void accept(final DLLBasicConceptVisitor v) {
		v.visit(this);
	}

	public DLLDataRole getRole() {
		return role;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof DLLDataExistential) {
			return role.equals(((DLLDataExistential) obj).getRole());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return 31 * role.hashCode() + 2;
	}

	public String toString() {
		return "exists(" + role + ")";
	}
}
