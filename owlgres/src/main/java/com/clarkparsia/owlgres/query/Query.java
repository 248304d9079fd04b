package com.clarkparsia.owlgres.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A conjunctive query with its modifiers (DISTINCT, ORDER BY, LIMIT, OFFSET). DLLKB records on it
 * the union of queries the TBox rewriting gave, which the store then evaluates.
 */
public class Query {

	private ConjunctiveQuery conjunctiveQuery;
	private Set<ConjunctiveQuery> reformulatedQueries;
	private Set<ConjunctiveQuery> constantAnnotationRoleAtoms;

	/**
	 * -1 in limit or offset means none was given.
	 */
	private long limit;
	private long offset;
	private boolean distinct;
	private List<OrderCondition> orderBy;

	/**
	 * Starts with no limit or offset (-1), not distinct and unordered.
	 */
	public Query(ConjunctiveQuery conjunctiveQuery) {
		if (conjunctiveQuery == null) {
			throw new NullPointerException();
		}
		this.conjunctiveQuery = conjunctiveQuery;
		// An immutable empty set, so the getter is never null; replace it through the setter
		// rather than adding to it.
		constantAnnotationRoleAtoms = Collections.emptySet();
		limit = -1;
		offset = -1;
		distinct = false;
		orderBy = new ArrayList<OrderCondition>();
	}

	public ConjunctiveQuery getConjunctiveQuery() {
		return conjunctiveQuery;
	}

	public Set<Variable> getDistinguishedVars() {
		return conjunctiveQuery.getDistinguishedVars();
	}

	/**
	 * Null until DLLKB has reformulated the query.
	 */
	public Set<ConjunctiveQuery> getReformulatedQueries() {
		return reformulatedQueries;
	}

	public void setReformulatedQueries(Set<ConjunctiveQuery> reformulatedQueries) {
		this.reformulatedQueries = reformulatedQueries;
	}

	public Set<ConjunctiveQuery> getConstantAnnotationRoleAtoms() {
		return constantAnnotationRoleAtoms;
	}

	public void setConstantAnnotationRoleAtoms(Set<ConjunctiveQuery> constantAnnotationRoleAtoms) {
		this.constantAnnotationRoleAtoms = constantAnnotationRoleAtoms;
	}

	public long getLimit() {
		return limit;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/**
	 * The live list: changes made through it change this query.
	 */
	public List<OrderCondition> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(List<OrderCondition> orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Shows only the conjunctive query; the modifiers are not printed.
	 */
	public String toString() {
		return conjunctiveQuery.toString();
	}
}
