/*
 * Turns one ABox assertion at a time into rows in the store. add binds the store, its connection
 * and an id converter to fields, then dispatches the assertion to the matching visit method. Each
 * visit maps the concept or role to its store id and maps each individual through getIndividualId,
 * inserting names not yet stored. It then calls the connection's add method and passes the
 * returned row count to count. Every add call resets the fields, so one instance handles a single
 * assertion at a time.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.abox.DLLABoxAssertionVisitor;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLConstantAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.store.StoreUnsupportedException;
import com.clarkparsia.owlgres.store.connection.StoreConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes ABox assertions through the store's connection. Individuals get their ids in
 * individual_name, and each assertion actually added is counted in the TBox's statistics.
 */
public class ABoxAdditionProcessor implements DLLABoxAssertionVisitor {

	protected StoreBase store;
	protected StoreConnection connection;
	protected InclusionIdConverter toId;

	/**
	 * add must run before any visit method, because every visit reads store, connection and toId
	 * from these fields.
	 */
	public void add(DLLABoxAssertion assertion, StoreBase store) {
		this.store = store;
		this.connection = store.getStoreConnection();
		this.toId = new InclusionIdConverter(store);
		assertion.accept(this);
	}

	/**
	 * The id of the individual, cached in the store; an individual not yet in individual_name is
	 * given the next free id.
	 */
	protected Integer getIndividualId(DLLIndividual individual) {
		// A cached id skips both SQL queries below.
		Integer id = store.getIndividualIds().get(individual);
		if (id != null) {
			return id;
		}
		try {
			// An individual already in individual_name but not in the cache keeps its stored id.
			PreparedStatement stmt = connection.prepareStatement("SELECT id FROM individual_name WHERE name = ?");
			stmt.setString(1, individual.getName());
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				id = rset.getInt(1);
			} else {
				// The new id is one more than the largest so far: with ids up to 7 present it is
				// 8. On an empty table MAX yields SQL NULL, which getInt reads as 0, so the first
				// id is 1.
				ResultSet max = connection.prepareStatement("SELECT MAX(id) FROM individual_name").executeQuery();
				max.next();
				id = max.getInt(1) + 1;
				max.close();
				// insertIndividual is overridden by the SameAs processor to fill canonical_id as
				// well.
				insertIndividual(id, individual.getName());
			}
			rset.close();
			stmt.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Found and newly inserted ids are both cached, so later calls for this individual do not
		// touch the database.
		store.getIndividualIds().put(individual, id);
		return id;
	}

	protected void insertIndividual(Integer id, String name) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO individual_name (id, name) VALUES (?,?)");
		stmt.setInt(1, id);
		stmt.setString(2, name);
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Only a write reporting exactly one affected row is counted; any other count, such as 0,
	 * leaves the statistics unchanged.
	 */
	protected void count(int rows, DLLNamedEntity e) {
		if (rows == 1) {
			store.getTBox().getStatisticsHandler().increment(e);
		}
	}

	/**
	 * The datatype URI of a typed literal as an ASCII string, and an empty string for any other
	 * literal.
	 */
	protected static String datatype(DLLLiteral literal) {
		return literal.isTyped() ? ((DLLTypedLiteral) literal).getDatatype().getURI().toASCIIString() : "";
	}

	protected static String language(DLLLiteral literal) {
		return literal.isPlain() ? ((DLLPlainLiteral) literal).getLanguage() : "";
	}

	public void visit(DLLConceptAssertion a) {
		count(connection.addConceptAssertion(toId.getId(a.getAtomic()), getIndividualId(a.getIndividual())),
				a.getAtomic());
	}

	/**
	 * Subject and object are both resolved to ids, which may insert individual_name rows, before
	 * the assertion row is written.
	 */
	public void visit(DLLObjectRoleAssertion a) {
		int rows = connection.addObjectRoleAssertion(toId.getId(a.getRole()),
				getIndividualId(a.getSubject()), getIndividualId(a.getObject()));
		count(rows, a.getRole());
	}

	public void visit(DLLDataRoleAssertion a) {
		DLLLiteral value = a.getObject();
		count(connection.addDataRoleAssertion(toId.getId(a.getRole()), getIndividualId(a.getSubject()),
				value.getValue(), datatype(value), language(value)), a.getRole());
	}

	/**
	 * Only the SameAs stores keep same-individual assertions.
	 */
	public void visit(DLLSameIndividualAssertion a) {
		throw new StoreUnsupportedException(connection.getDatabaseType());
	}

	public void visit(DLLObjectAnnotationAssertion a) {
		count(connection.addObjectAnnotationAssertion(toId.getId(a.getRole()), getIndividualId(a.getSubject()),
				getIndividualId(a.getObject())), a.getRole());
	}

	public void visit(DLLConstantAnnotationAssertion a) {
		DLLLiteral value = a.getObject();
		count(connection.addConstantAnnotationAssertion(toId.getId(a.getRole()), getIndividualId(a.getSubject()),
				value.getValue(), datatype(value), language(value)), a.getRole());
	}
}
