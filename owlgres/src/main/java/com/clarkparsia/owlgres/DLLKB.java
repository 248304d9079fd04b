/*
 * Ties a TBox of axioms to an ABox backed by a Store and answers conjunctive queries over both. A
 * query is reformulated against the TBox into a set of queries. When DLLContext enables it, the
 * optimizer then shrinks that set, and the annotation atoms are retyped. The result is stored on
 * the Query object, which is then handed to the ABox for evaluation. Consistency checking uses the
 * same path: it asks for any individual that falls on both sides of a negative inclusion.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.abox.DLLABox;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.optimize.QueryOptimizer;
import com.clarkparsia.owlgres.query.AnnotationReformulator;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Reformulator;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.QueryFactory;
import com.clarkparsia.owlgres.util.QueryUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DLLKB {

	public static final Log log = LogFactory.getLog(DLLKB.class);

	protected DLLABox abox;
	private Reformulator queryReformulator;
	private QueryOptimizer queryOptimizer;
	private AnnotationReformulator annotationReformulator;
	private DLLTBox tbox;

	/**
	 * A null store is refused; the TBox starts as a fresh DLLTBox and can be replaced with
	 * setTBox.
	 */
	public DLLKB(final Store store) {
		if (store == null) {
			throw new NullPointerException();
		}

		tbox = new DLLTBox();
		abox = new DLLABox(store);
	}

	public void addAssertions(
		final Collection<? extends DLLABoxAssertion> assertions) {
		abox.addAssertions(assertions);
	}

	public void addAssertions(final DLLABoxAssertion... assertions) {
		addAssertions(Arrays.asList(assertions));
	}

	public DLLTBox getTBox() {
		return tbox;
	}

	/**
	 * Rebuilding the optimizer keeps it bound to the new TBox. The reformulator needs no rebuild
	 * because it receives tbox on every query.
	 */
	public void setTBox(final DLLTBox tbox) {
		this.tbox = tbox;
		queryOptimizer = new QueryOptimizer(tbox);
	}

	public DLLABox getABox() {
		return abox;
	}

	/**
	 * Returns false at the first pair lft, rgt from the negative inclusions that some individual
	 * satisfies. For example, if Person maps to {Place} and one individual has both types, the
	 * query returns it and checking stops there.
	 */
	public boolean isConsistent() {
		// make sure the TBox is prepared for this operation
		tbox.prepare();

		for (final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> e : tbox
			.getNegativeInclusions().entrySet()) {
			final DLLBasicConcept lft = e.getKey();
			// Both atoms share this one distinguished variable, so the query asks for a single
			// individual belonging to both concepts.
			final Variable x = QueryFactory.distVar("x");
			for (final DLLBasicConcept rgt : e.getValue()) {
				final ConjunctiveQuery q = QueryFactory.reformulateQuery(QueryFactory
					.atom(lft, x), QueryFactory.atom(rgt, x));
				// Only x is projected. The check uses only emptiness, and the first binding is
				// just logged.
				final QueryResultSet result = query(q, Collections
					.singleton(x));
				if (!result.isEmpty()) {
					log.debug("Inconsistent : " + q + " " + result.next().get(x));
					return false;
				}
			}
		}
		return true;
	}

	public QueryResultSet query(final ConjunctiveQuery query) {
		return query(query, query.getDistinguishedVars());
	}

	public QueryResultSet query(final Query query) {
		return query(query, query.getDistinguishedVars());
	}

	public QueryResultSet query(final ConjunctiveQuery query,
		final Collection<Variable> resultVars) {
		return query(new Query(query), resultVars);
	}

	/**
	 * Both arguments must be non-null. The rewritten queries never go to the ABox directly. They
	 * are stored on the Query before that object is passed to abox.query.
	 */
	public QueryResultSet query(final Query query,
		final Collection<Variable> resultVars) {
		if (query == null) {
			throw new NullPointerException();
		}

		if (resultVars == null) {
			throw new NullPointerException();
		}

		// Helpers are built on the first query; setTBox gives the optimizer the new TBox.
		if (queryReformulator == null) {
			queryReformulator = new Reformulator();
		}

		if (queryOptimizer == null) {
			queryOptimizer = new QueryOptimizer(tbox);
		}

		if (annotationReformulator == null) {
			annotationReformulator = new AnnotationReformulator();
		}

		// Stays an empty result set when optimization leaves no queries to run.
		QueryResultSet ret = new QueryResultSet();
		Set<ConjunctiveQuery> optimized = null;

		final ConjunctiveQuery conjunctiveQuery = query
			.getConjunctiveQuery();
		
		final Set<ConjunctiveQuery> reformulated = queryReformulator.reformulate(
			tbox, conjunctiveQuery); 
			
		
		log.debug("Query reformulation produced " + reformulated.size()
			+ " queries");

		// With optimization off, the reformulated set is used unchanged.
		if (DLLContext.optimize()) {
			optimized = queryOptimizer.optimize(reformulated);
			log.debug("Optimization reduced the set to " + optimized.size()
				+ " queries");
		} else {
			optimized = reformulated;
		}

		// the rewritten queries share their annotation atoms, which the reformulator retypes
		final Set<ConjunctiveQuery> checked = annotationReformulator.
			reformulate(QueryUtils.copyAnnotationAtoms(optimized));
		
		// Must come before abox.query, because the rewritten set and the expanded annotation role
		// atoms reach the ABox only through this Query object.
		query.setReformulatedQueries(checked);
		query.setConstantAnnotationRoleAtoms(annotationReformulator.getExpandedAnnotationRoleAtoms());

		// do not give an empty query to query evaluator
		if (optimized.size() > 0) {
			ret = abox.query(query, resultVars);
		}

		return ret;
	}
}
