package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;

import java.util.Collection;
import java.util.Set;

/**
 * <p>
 * Compiles Conjunctive Queries into SQL queries that take advantage of owl:sameAs
 * optimization using canonical_ids
 * </p>
 *
 */
public class SQLQueryBuilderSameAs extends SQLQueryBuilder {

	public SQLQueryBuilderSameAs(Query query, Collection<Variable> resultVars,
			Store store) {
		super(query,resultVars,store);
		// This runs after the superclass constructor, so anything that constructor computes from
		// INDIVIDUAL_ID still sees the superclass value.
		INDIVIDUAL_ID = ".canonical_id";
	}

	@Override
	protected void init() {
		// Create a String of SQL for each CQ in the Query
		for (ConjunctiveQuery q : queries) {
			// Each conjunctive query is always built with distinct set to true. The annotation
			// unions below pass the builder's own distinct field instead.
			SQLSingleQueryBuilder builder = new SQLSingleQueryBuilderSameAs(q, resultVars, true);
			sql.add(builder.getSQL());
			individualNameAttributes.addAll(builder.getIndividualNameAttributes());
			// When two queries map the same variable, the later query's entry replaces the earlier
			// one.
			varToSqlVar.putAll(builder.getVariableMap());
		}

		// Generate UNION SQL for constant annotations
		Set<ConjunctiveQuery> constantAnnotationRoleAtoms = query.getConstantAnnotationRoleAtoms();
		for (ConjunctiveQuery q : constantAnnotationRoleAtoms) {
			unionSql.add(new SQLSingleQueryBuilderSameAs(q, resultVars, distinct));
		}
	}

	
	/*------------------------------------------ Subclass --------------------------------------------------*/
	
	
	protected class SQLSingleQueryBuilderSameAs extends SQLSingleQueryBuilder {
		
		private SQLSingleQueryBuilderSameAs(ConjunctiveQuery query,
				Collection<Variable> resultVars, boolean distinct) {
			super(query, resultVars, distinct);
			
			// Redirects the column suffixes to the canonical_* columns, so individuals are joined
			// and returned by canonical id rather than by raw id.
			INDIVIDUAL = ".canonical_individual";
			INDIVIDUAL_ID = ".canonical_id";
			INDIVIDUAL_A = ".canonical_a";
			INDIVIDUAL_B = ".canonical_b";
		}
	}
	
}
