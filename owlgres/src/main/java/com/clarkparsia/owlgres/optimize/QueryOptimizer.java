package com.clarkparsia.owlgres.optimize;

import com.clarkparsia.owlgres.DLLContext;
import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.NegatedAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryAtomVisitor;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.tbox.StatisticsHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops the conjunctive queries that cannot match anything: those with an atom on a concept or
 * role of which the ABox holds no assertion, as the TBox's statistics tell.
 */
public class QueryOptimizer {

	private DLLTBox tbox;

	public QueryOptimizer(DLLTBox tbox) {
		this.tbox = tbox;
	}

	/**
	 * Gives the set back as it is when the selectivity optimization is off.
	 */
	public Set<ConjunctiveQuery> optimize(Set<ConjunctiveQuery> queries) {
		// When the optimization is off, the same set instance comes back.
		if (!DLLContext.isEnabledSelOpt()) {
			return queries;
		}

		// A new HashSet, so the input's iteration order is not kept.
		Set<ConjunctiveQuery> ret = new HashSet<ConjunctiveQuery>();
		for (ConjunctiveQuery q : queries) {
			if (!matchesNothing(q)) {
				ret.add(q);
			}
		}
		return ret;
	}

	private boolean matchesNothing(ConjunctiveQuery q) {
		final StatisticsHandler statistics = tbox.getStatisticsHandler();
		// A one-element array, because the anonymous visitor cannot assign a captured local.
		final boolean[] zero = new boolean[1];
		QueryAtomVisitor visitor = new QueryAtomVisitor() {
			private void check(DLLNamedEntity e) {
				// One entity with zero selectivity is enough to drop the query. Student(x) ∧
				// teaches(x, y) is dropped when the ABox holds no teaches assertion.
				zero[0] |= statistics.hasZeroSelectivity(e);
			}

			public void visit(AtomicAtom a) {
				check(a.getAtomic());
			}

			public void visit(ObjectRoleAtom a) {
				check(a.getRole());
			}

			public void visit(DataRoleAtom a) {
				check(a.getRole());
			}

			public void visit(AnnotationRoleAtom a) {
				check(a.getRole());
			}

			// Negated atoms never cause a query to be dropped.
			public void visit(NegatedAtom a) {
			}
		};
		// Every atom is visited; there is no early exit once one is found.
		for (QueryAtom a : q.getAtoms()) {
			a.accept(visitor);
		}
		return zero[0];
	}
}
