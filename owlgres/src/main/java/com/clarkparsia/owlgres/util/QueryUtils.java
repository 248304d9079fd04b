package com.clarkparsia.owlgres.util;

import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.NegatedAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryAtomVisitor;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.Variable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rewrites conjunctive queries into new ones; the given query is left as it is.
 */
public class QueryUtils {

	/**
	 * Replaces every non-distinguished variable that the query does not bind with the existential
	 * variable. Annotation atoms are carried over unchanged.
	 */
	public static ConjunctiveQuery replaceAllUnbound(final ConjunctiveQuery q) {
		// Only non-distinguished variables are candidates; distinguished ones stay even if they
		// occur once, because they are answers.
		final Set<Variable> unbound = new HashSet<Variable>();
		for (final Variable v : q.getNonDistinguishedVars()) {
			if (!q.isBound(v)) {
				unbound.add(v);
			}
		}

		// Atoms are rebuilt one at a time, so the input query's atoms are never changed.
		final Substitution substitution = new Substitution(unbound);
		final List<QueryAtom> atoms = new ArrayList<QueryAtom>();
		for (final QueryAtom a : q.getAtoms()) {
			atoms.add(substitution.apply(a));
		}
		return new ConjunctiveQuery(atoms);
	}

	/**
	 * A new query with old left out and by put in.
	 */
	public static ConjunctiveQuery replaceAtom(final ConjunctiveQuery q, final QueryAtom old,
		final QueryAtom by) {
		final List<QueryAtom> atoms = new ArrayList<QueryAtom>(q.getAtoms());
		// Only the first atom equal to old is dropped; if none is equal, by is still added, and by
		// always goes last.
		atoms.remove(old);
		atoms.add(by);
		return new ConjunctiveQuery(atoms);
	}

	/**
	 * New queries that each hold their own copies of the annotation atoms, so that retyping the
	 * atoms of one query leaves the others as they are.
	 */
	public static Set<ConjunctiveQuery> copyAnnotationAtoms(final Set<ConjunctiveQuery> queries) {
		final Set<ConjunctiveQuery> ret = new HashSet<ConjunctiveQuery>();
		for (final ConjunctiveQuery q : queries) {
			final List<QueryAtom> atoms = new ArrayList<QueryAtom>();
			for (final QueryAtom a : q.getAtoms()) {
				// Atoms other than annotation atoms are the same objects as in the input query.
				atoms.add(a instanceof AnnotationRoleAtom ? ((AnnotationRoleAtom) a).copy() : a);
			}
			// Queries that become equal after copying are kept only once in the set.
			ret.add(new ConjunctiveQuery(atoms));
		}
		return ret;
	}

	/**
	 * Holds the last result in a field, so one instance must not be used by two rewritings at
	 * once.
	 */
	private static class Substitution implements QueryAtomVisitor {

		private Set<Variable> replaced;
		private QueryAtom result;

		public Substitution(final Set<Variable> replaced) {
			this.replaced = replaced;
		}

		public QueryAtom apply(final QueryAtom a) {
			a.accept(this);
			return result;
		}

		private QueryIndividual term(final QueryIndividual i) {
			// Constants and variables outside the set pass through unchanged.
			return replaced.contains(i) ? QueryFactory.theExistentialVar() : i;
		}

		private QueryLiteral term(final QueryLiteral l) {
			return replaced.contains(l) ? QueryFactory.theExistentialVar() : l;
		}

		public void visit(final AtomicAtom a) {
			result = new AtomicAtom(a.getAtomic(), term(a.getIndividual()));
		}

		public void visit(final ObjectRoleAtom a) {
			result = new ObjectRoleAtom(a.getRole(), term(a.getSubject()), term(a.getObject()));
		}

		public void visit(final DataRoleAtom a) {
			result = new DataRoleAtom(a.getRole(), term(a.getIndividual()), term(a.getValue()));
		}

		public void visit(final NegatedAtom a) {
			// The nested apply sets result first; this line then overwrites it with the wrapping
			// atom, so the order of the two steps matters.
			result = new NegatedAtom(apply(a.getAtom()));
		}

		public void visit(final AnnotationRoleAtom a) {
			// Annotation atoms are returned as the same object, not copied.
			result = a;
		}
	}
}
