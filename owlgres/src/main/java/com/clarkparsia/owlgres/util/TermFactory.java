/*
 * Static constructors for concepts, roles, individuals, literals and composite terms. Each call
 * builds a new object directly from its arguments without caching. Equality between results
 * therefore rests on each class's equals, which for DLLDataRole and DLLAnnotationRoleBase compares
 * names only.
 */
package com.clarkparsia.owlgres.util;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLNot;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.query.Datatype;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;

/**
 * Builds the terms of TBoxes, ABoxes and queries.
 */
public class TermFactory {

	public static DLLAtomic atomic(final String name) {
		return new DLLAtomic(name);
	}

	public static DLLBasicObjectRole objectRole(final String name) {
		return new DLLBasicObjectRole(name);
	}

	public static DLLBasicObjectRole objectRole(final String name, final boolean auxiliary) {
		return new DLLBasicObjectRole(name, auxiliary);
	}

	public static DLLDataRole dataRole(final String name) {
		return new DLLDataRole(name);
	}

	public static DLLAnnotationRoleBase annotationRole(final String name) {
		return new DLLAnnotationRoleBase(name);
	}

	public static DLLIndividual individual(final String name) {
		return new DLLIndividual(name);
	}

	/**
	 * Builds the general DLLLiteral, which QueryResultSet uses for every column not holding
	 * individual names. The overloads below choose typed or plain by the static type of the second
	 * argument. A bare null as that argument is ambiguous between them and does not compile.
	 */
	public static DLLLiteral literal(final String value) {
		return new DLLLiteral(value);
	}

	public static DLLTypedLiteral literal(final String value, final Datatype datatype) {
		return new DLLTypedLiteral(value, datatype);
	}

	public static DLLPlainLiteral literal(final String value, final String language) {
		return new DLLPlainLiteral(value, language);
	}

	/**
	 * Accepts a basic or inverse object role; the Reformulator passes inverseOf(role) here for an
	 * open subject position.
	 */
	public static DLLObjectExistential existential(final DLLObjectRole role) {
		return new DLLObjectExistential(role);
	}

	public static DLLDataExistential existential(final DLLDataRole role) {
		return new DLLDataExistential(role);
	}

	/**
	 * Takes only a basic role, so an inverse of an inverse cannot be built here.
	 */
	public static DLLInverseObjectRole inverseOf(final DLLBasicObjectRole role) {
		return new DLLInverseObjectRole(role);
	}

	public static DLLNot negationOf(final DLLBasicConcept c) {
		return new DLLNot(c);
	}
}
