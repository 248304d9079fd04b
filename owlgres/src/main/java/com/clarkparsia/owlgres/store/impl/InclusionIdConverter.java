package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLException;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLBasicConceptVisitor;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;

/**
 * Gives the ids under which the store keeps concepts and roles, signed as
 * StoreBase.getConceptFromInclusionId and getObjectRoleFromInclusionId decode them: exists R and R
 * give the id of R, exists inv(R) and inv(R) minus that id, exists U the id of U.
 */
public class InclusionIdConverter implements DLLBasicConceptVisitor, DLLObjectRoleVisitor {

	private StoreBase store;
	/**
	 * This is a scratch value set by the visit methods and read back by getId. Every visit must
	 * assign it, or getId returns the previous result.
	 */
	private Integer id;

	public InclusionIdConverter(StoreBase store) {
		this.store = store;
	}

	public Integer getId(DLLBasicConcept c) {
		c.accept(this);
		return id;
	}

	public Integer getId(DLLObjectRole r) {
		r.accept(this);
		return id;
	}

	public Integer getId(DLLDataRole r) {
		return check(store.getDataRoleIds().get(r), r);
	}

	public Integer getId(DLLAnnotationRoleBase r) {
		return check(store.getAnnotationRoleIds().get(r), r);
	}

	/**
	 * A concept or role the store has no id for cannot be written or asked for.
	 */
	private Integer check(Integer id, Object entity) {
		if (id == null) {
			throw new DLLException("No id in the store for " + entity);
		}
		return id;
	}

	public void visit(DLLAtomic c) {
		id = check(store.getAtomicIds().get(c), c);
	}

	public void visit(DLLObjectExistential c) {
		// The id comes from the role's own visit, so exists R yields the id of R and exists inv(R)
		// yields its negation.
		c.getRole().accept(this);
	}

	public void visit(DLLDataExistential c) {
		id = getId(c.getRole());
	}

	public void visit(DLLBasicObjectRole r) {
		id = check(store.getObjectRoleIds().get(r), r);
	}

	public void visit(DLLInverseObjectRole r) {
		// The basic role's id is checked before it is negated. With R stored as 7, inv(R) gives
		// -7, and an unknown role throws rather than negating null.
		id = -check(store.getObjectRoleIds().get(r.getBasicRole()), r);
	}
}
