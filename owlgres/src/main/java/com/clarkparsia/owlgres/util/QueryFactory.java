/*
 * Static builders for query variables, atoms and conjunctive queries. Distinguished variables are
 * made per name, while the existential variable is a single shared instance. atom(DLLBasicConcept,
 * ...) turns a basic concept into the atom that tests membership, putting the existential variable
 * in the position the concept leaves open. The reformulator relies on this by comparing atom
 * positions against theExistentialVar.
 */
package com.clarkparsia.owlgres.util;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLBasicConceptVisitor;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.query.VariableImpl;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;

/**
 * Builds variables, atoms and conjunctive queries.
 */
public class QueryFactory {

	/**
	 * The one non-distinguished variable that stands for some individual or value, written "_".
	 */
	private static final Variable EXISTENTIAL = new VariableImpl("_", false);

	public static Variable distVar(final String name) {
		return new VariableImpl(name, true);
	}

	/**
	 * Returns the same instance on every call, so callers can compare against it to find open
	 * positions.
	 */
	public static Variable theExistentialVar() {
		return EXISTENTIAL;
	}

	public static AtomicAtom atom(final DLLAtomic a, final QueryIndividual i) {
		return new AtomicAtom(a, i);
	}

	/**
	 * The atom saying that i is an instance of c: A(i), R(i,_) for exists R, R(_,i) for exists
	 * inv(R) and U(i,_) for exists U.
	 */
	public static QueryAtom atom(final DLLBasicConcept c, final QueryIndividual i) {
		// The one-element array lets the anonymous visitor hand back its atom, since an inner
		// class cannot assign a local variable.
		final QueryAtom[] ret = new QueryAtom[1];
		c.accept(new DLLBasicConceptVisitor() {
			public void visit(final DLLAtomic a) {
				ret[0] = atom(a, i);
			}

			public void visit(final DLLObjectExistential e) {
				e.getRole().accept(new DLLObjectRoleVisitor() {
					public void visit(final DLLBasicObjectRole r) {
						ret[0] = new ObjectRoleAtom(r, i, EXISTENTIAL);
					}

					// Atoms carry only basic roles, so the inverse is undone by swapping subject
					// and object.
					public void visit(final DLLInverseObjectRole r) {
						ret[0] = new ObjectRoleAtom(r.getBasicRole(), EXISTENTIAL, i);
					}
				});
			}

			public void visit(final DLLDataExistential e) {
				ret[0] = new DataRoleAtom(e.getRole(), i, EXISTENTIAL);
			}
		});
		// This stays null if the concept's accept calls none of these visit methods.
		return ret[0];
	}

	public static ConjunctiveQuery reformulateQuery(final QueryAtom... atoms) {
		return new ConjunctiveQuery(atoms);
	}
}
