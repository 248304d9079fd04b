/*
 * Processor for stores that track individuals made equal by same-individual assertions. New
 * individuals start as their own canonical id. Concept, object-role and data-role assertions are
 * written through the StoreConnectionSameAs view with both asserted and canonical ids, while
 * annotation assertions go through the plain connection with canonical ids only. A same-individual
 * assertion merges two canonical classes by rewriting every stored occurrence of the object's
 * canonical id to the subject's. Canonical ids are read from individual_name on each use instead
 * of being cached.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLConstantAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.store.connection.StoreConnectionSameAs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes assertions to a SameAs store. Each individual has a canonical id, at first its own id,
 * shared by all individuals stated to be the same; assertions carry the canonical ids of their
 * individuals next to the asserted ones.
 */
public class ABoxAdditionProcessorSameAs extends ABoxAdditionProcessor {

	/**
	 * The individual is inserted as its own canonical id, which is its state until a
	 * same-individual assertion merges it.
	 */
	@Override
	protected void insertIndividual(Integer id, String name) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO individual_name (id, canonical_id, name) VALUES (?,?,?)");
		stmt.setInt(1, id);
		stmt.setInt(2, id);
		stmt.setString(3, name);
		stmt.executeUpdate();
		stmt.close();
	}

	/**
	 * Read from the store each time, since a same-individual assertion may have changed it.
	 */
	protected Integer getCanonicalId(Integer id) {
		try {
			// Precondition: a row with this id exists. Callers here pass ids returned by
			// getIndividualId, which inserts the row if it is missing.
			PreparedStatement stmt = connection.prepareStatement("SELECT canonical_id FROM individual_name WHERE id = ?");
			stmt.setInt(1, id);
			ResultSet rset = stmt.executeQuery();
			rset.next();
			Integer canonicalId = rset.getInt(1);
			rset.close();
			stmt.close();
			return canonicalId;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Throws ClassCastException when the store's connection is not a StoreConnectionSameAs.
	 */
	private StoreConnectionSameAs sameAs() {
		return (StoreConnectionSameAs) connection;
	}

	@Override
	public void visit(DLLConceptAssertion a) {
		// getIndividualId must run first, since it may insert the row that getCanonicalId then
		// reads.
		Integer id = getIndividualId(a.getIndividual());
		count(sameAs().addConceptAssertion(toId.getId(a.getAtomic()), id, getCanonicalId(id)), a.getAtomic());
	}

	@Override
	public void visit(DLLObjectRoleAssertion a) {
		Integer subjectId = getIndividualId(a.getSubject());
		Integer objectId = getIndividualId(a.getObject());
		int rows = sameAs().addObjectRoleAssertion(toId.getId(a.getRole()), subjectId, objectId,
				getCanonicalId(subjectId), getCanonicalId(objectId));
		count(rows, a.getRole());
	}

	@Override
	public void visit(DLLDataRoleAssertion a) {
		Integer id = getIndividualId(a.getSubject());
		DLLLiteral value = a.getObject();
		count(sameAs().addDataRoleAssertion(toId.getId(a.getRole()), id, getCanonicalId(id),
				value.getValue(), datatype(value), language(value)), a.getRole());
	}

	/**
	 * The annotation tables have no canonical columns: they hold the canonical ids alone.
	 */
	@Override
	public void visit(DLLObjectAnnotationAssertion a) {
		count(connection.addObjectAnnotationAssertion(toId.getId(a.getRole()),
				getCanonicalId(getIndividualId(a.getSubject())), getCanonicalId(getIndividualId(a.getObject()))),
				a.getRole());
	}

	@Override
	public void visit(DLLConstantAnnotationAssertion a) {
		DLLLiteral value = a.getObject();
		count(connection.addConstantAnnotationAssertion(toId.getId(a.getRole()),
				getCanonicalId(getIndividualId(a.getSubject())), value.getValue(), datatype(value), language(value)),
				a.getRole());
	}

	/**
	 * Records the pair, then gives every individual of the second one's canonical id the first
	 * one's, in individual_name and in the assertions already written.
	 */
	@Override
	public void visit(DLLSameIndividualAssertion a) {
		// The pair is recorded with the asserted ids, so the statement itself stays in the store
		// even when the merge below is skipped.
		Integer subjectId = getIndividualId(a.getSubject());
		Integer objectId = getIndividualId(a.getObject());
		sameAs().addSameIndividualAssertion(subjectId, objectId);

		// Example: the subject has canonical id 3 and the object 9. Every 9 in the canonical
		// columns becomes 3, moving the object's whole class into the subject's.
		Integer canonicalId = getCanonicalId(subjectId);
		Integer replacedId = getCanonicalId(objectId);
		// Both are already in the same class, so nothing needs rewriting.
		if (canonicalId.equals(replacedId)) {
			return;
		}
		// Every statement binds canonicalId to its first placeholder and replacedId to its second,
		// so each DELETE and UPDATE must keep its two parameters in that order.
		String[] updates = {
				"UPDATE individual_name SET canonical_id = ? WHERE canonical_id = ?",
				"UPDATE concept_assertion SET canonical_individual = ? WHERE canonical_individual = ?",
				"UPDATE object_role_assertion SET canonical_a = ? WHERE canonical_a = ?",
				"UPDATE object_role_assertion SET canonical_b = ? WHERE canonical_b = ?",
				"UPDATE data_role_assertion SET canonical_individual = ? WHERE canonical_individual = ?",
				// an annotation row that the update would make equal to another is dropped first
				"DELETE FROM annotation_to_resource WHERE EXISTS (SELECT * FROM annotation_to_resource t WHERE "
						+ "t.annotation_role = annotation_to_resource.annotation_role AND t.a = ? AND t.b = annotation_to_resource.b) AND a = ?",
				"UPDATE annotation_to_resource SET a = ? WHERE a = ?",
				"DELETE FROM annotation_to_resource WHERE EXISTS (SELECT * FROM annotation_to_resource t WHERE "
						+ "t.annotation_role = annotation_to_resource.annotation_role AND t.b = ? AND t.a = annotation_to_resource.a) AND b = ?",
				"UPDATE annotation_to_resource SET b = ? WHERE b = ?",
				"DELETE FROM annotation_to_literal WHERE EXISTS (SELECT * FROM annotation_to_literal t WHERE "
						+ "t.annotation_role = annotation_to_literal.annotation_role AND t.individual = ? AND t.value = annotation_to_literal.value "
						+ "AND t.datatype = annotation_to_literal.datatype AND t.language = annotation_to_literal.language) AND individual = ?",
				"UPDATE annotation_to_literal SET individual = ? WHERE individual = ?" };
		try {
			// An SQLException stops the loop and is rethrown unchecked; this method does not undo
			// statements already executed.
			for (String sql : updates) {
				PreparedStatement stmt = connection.prepareStatement(sql);
				stmt.setInt(1, canonicalId);
				stmt.setInt(2, replacedId);
				stmt.executeUpdate();
				stmt.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
