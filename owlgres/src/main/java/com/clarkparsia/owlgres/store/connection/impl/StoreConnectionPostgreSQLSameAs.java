/*
 * Extends the PostgreSQL connection for stores that record same-individual assertions. Each
 * individual has a canonical id alongside its asserted one, and concept, object role and data role
 * rows store both. The constructor installs same-as formatter and addition processor objects, and
 * getSQLQueryBuilder returns a same-as builder, so both match the schema built in
 * createABoxRelations. New overloads take the extra canonical ids and use the parent's bind-twice
 * insert-if-absent statements. Annotation rows keep the parent layout but are added with a SELECT
 * followed by a separate INSERT, and clearABox also empties same_as.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.connection.StoreConnectionSameAs;
import com.clarkparsia.owlgres.store.formatter.impl.StoreFormatterImplSameAs;
import com.clarkparsia.owlgres.store.impl.ABoxAdditionProcessorSameAs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Connection using a physical postgresql database connection to a store that keeps same-individual assertions.
 */
public class StoreConnectionPostgreSQLSameAs extends StoreConnectionPostgreSQL implements StoreConnectionSameAs {

    /* LOGGER */
    public static final Log log = LogFactory.getLog(StoreConnectionPostgreSQLSameAs.class);

    /**
     * The parent constructor runs first and builds the URL. The inherited formatter and
     * additionProcessor fields are then overwritten with same-as variants.
     */
    public StoreConnectionPostgreSQLSameAs(String host, String db, String user, String password) {
        super(host, db, user, password);
        formatter = new StoreFormatterImplSameAs( this );
        additionProcessor = new ABoxAdditionProcessorSameAs();
    }

    @Override
    public SQLQueryBuilder getSQLQueryBuilder(Query query, Collection<Variable> resultVars, Store store) {
        // Returns a SQLQueryBuilderSameAs for every query in place of the inherited builder.
        return new SQLQueryBuilderSameAs(query, resultVars, store);
    }

    /**
     * Adds a concept row holding both the asserted id aId and its canonical id caId. The whole
     * triple decides duplication, so the same asserted individual with a different canonical id
     * gives a new row.
     */
    public int addConceptAssertion(Integer conceptId, Integer aId, Integer caId) {
		try {
            String sql = "INSERT INTO concept_assertion (concept, asserted_individual, canonical_individual) " +
                        "SELECT ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT concept, asserted_individual, canonical_individual FROM concept_assertion " +
                            "WHERE concept=? AND asserted_individual=? AND canonical_individual=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );

			// Parameters 1-3 are inserted and 4-6 repeat them for the NOT EXISTS check, and the
			// two groups must stay in step.
			stmt.setInt(1, conceptId);
			stmt.setInt(2, aId);
            stmt.setInt(3, caId);
            stmt.setInt(4, conceptId);
            stmt.setInt(5, aId);
            stmt.setInt(6, caId);

			int rows = stmt.executeUpdate();
			stmt.close();
			return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binding follows the column list, so aId and bId land in asserted_a and asserted_b, and caId
	 * and cbId in canonical_a and canonical_b. All five values decide duplication.
	 */
	public int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId, Integer caId, Integer cbId) {
		try {
            String sql = "INSERT INTO object_role_assertion (object_role, asserted_a, asserted_b, canonical_a, canonical_b) " +
                        "SELECT ?, ?, ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT object_role, asserted_a, asserted_b, canonical_a, canonical_b FROM object_role_assertion " +
                            "WHERE object_role=? AND asserted_a=? AND asserted_b=? AND canonical_a=? AND canonical_b=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            stmt.setInt(1, roleId);
            stmt.setInt(2, aId);
            stmt.setInt(3, bId);
            stmt.setInt(4, caId);
            stmt.setInt(5, cbId);
            stmt.setInt(6, roleId);
            stmt.setInt(7, aId);
            stmt.setInt(8, bId);
            stmt.setInt(9, caId);
            stmt.setInt(10, cbId);

            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * caId comes between aId and value, matching the canonical_individual column position. All six
	 * columns are compared in the WHERE clause. The subquery selects fewer columns, which has no
	 * effect because NOT EXISTS only tests whether a row is returned.
	 */
	public int addDataRoleAssertion(Integer roleId, Integer aId, Integer caId, String value, String datatype, String language) {
		try {
			String sql = "INSERT INTO data_role_assertion (data_role, asserted_individual, canonical_individual, value, datatype, language) " +
                            "SELECT ?, ?, ?, ?, ?, ? " +
                            "WHERE NOT EXISTS (" +
                                "SELECT data_role, asserted_individual, value, datatype, language FROM data_role_assertion " +
                                "WHERE data_role=? AND asserted_individual=? AND canonical_individual=? AND value=? AND datatype=? AND language=?" +
                            ")";
			PreparedStatement stmt = connection.prepareStatement(sql);

			// Parameters 7-12 repeat 1-6 in the same order for the existence check.
			stmt.setInt(1, roleId);
			stmt.setInt(2, aId);
            stmt.setInt(3, caId);
			stmt.setString(4, value);
			stmt.setString(5, datatype);
			stmt.setString(6, language);
            stmt.setInt(7, roleId);
            stmt.setInt(8, aId);
            stmt.setInt(9, caId);
			stmt.setString(10, value);
			stmt.setString(11, datatype);
			stmt.setString(12, language);
			
			int rows = stmt.executeUpdate();
			stmt.close();
			return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Uses two statements against the parent's annotation_to_resource layout. A matching row makes
     * it return 0 without inserting, and otherwise it returns the INSERT's update count.
     */
    @Override
	public int addObjectAnnotationAssertion(Integer roleId, Integer aId, Integer bId) {
		try {
			String sql = "SELECT annotation_role FROM annotation_to_resource WHERE annotation_role = ? AND a = ? AND b = ?";
			PreparedStatement stmt = connection.prepareStatement(sql);

			stmt.setInt(1, roleId);
			stmt.setInt(2, aId);
			stmt.setInt(3, bId);

			ResultSet rset = stmt.executeQuery();
			// Only whether a first row exists matters, and closing the statement also closes this
			// result set.
			boolean exists = rset.next();
			stmt.close();

			// if assertion already exists, return 0
			if (exists) {
				return 0;
			}

			// Reached only when no matching row was found, and this plain VALUES insert does no
			// check of its own.
			sql = "INSERT INTO annotation_to_resource (annotation_role, a, b) VALUES (?,?,?)";
			stmt = connection.prepareStatement(sql);

			stmt.setInt(1, roleId);
			stmt.setInt(2, aId);
			stmt.setInt(3, bId);

			int rows = stmt.executeUpdate();
			stmt.close();
			return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Literal counterpart of the method above: a SELECT over all five columns, then an INSERT only
     * when nothing matched.
     */
    @Override
	public int addConstantAnnotationAssertion(Integer roleId, Integer aId, String value, String datatype, String language) {
		try {
			String sql = "SELECT annotation_role FROM annotation_to_literal WHERE annotation_role = ? AND individual = ? AND value = ? AND datatype = ? AND language = ?";
			PreparedStatement stmt = connection.prepareStatement(sql);

			stmt.setInt(1, roleId);
			stmt.setInt(2, aId);
			stmt.setString(3, value);
            stmt.setString(4, datatype);
            stmt.setString(5, language);

			ResultSet rset = stmt.executeQuery();
			// A null value, datatype or language never matches "=", so exists is false and the
			// INSERT meets the NOT NULL columns.
			boolean exists = rset.next();
			stmt.close();

			// if assertion already exists, return 0
			if (exists) {
				return 0;
			}

			sql = "INSERT INTO annotation_to_literal (annotation_role, individual, value, datatype, language) VALUES (?,?,?,?,?)";
			stmt = connection.prepareStatement(sql);

			stmt.setInt(1, roleId);
			stmt.setInt(2, aId);
			stmt.setString(3, value);
            stmt.setString(4, datatype);
            stmt.setString(5, language);

			int rows = stmt.executeUpdate();
			stmt.close();
			return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Records an ordered pair in same_as unless that exact pair exists. Calling with (3, 5) and
     * then (5, 3) inserts two rows, while repeating (3, 5) returns 0. No canonical ids are changed
     * here.
     */
    public int addSameIndividualAssertion(Integer aId, Integer bId) {
		try {
            // Parameters 3-4 repeat 1-2 for the NOT EXISTS filter.
            String sql = "INSERT INTO same_as (a, b) " +
                        "SELECT ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT a, b FROM same_as " +
                            "WHERE a=? AND b=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
			stmt.setInt(1, aId);
			stmt.setInt(2, bId);
            stmt.setInt(3, aId);
            stmt.setInt(4, bId);

			int rows = stmt.executeUpdate();
			stmt.close();
			return rows;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Replaces the parent ABox schema. individual_name gains canonical_id, the three assertion
     * tables hold asserted and canonical ids side by side, and same_as is added. Column names must
     * match the INSERT statements in this class.
     */
    @Override
	public void createABoxRelations() {
		execute("CREATE TABLE individual_name (" +
				"id INTEGER NOT NULL, " +
                "canonical_id INTEGER NOT NULL, " +
				"name TEXT NOT NULL" +
				")");
		execute("CREATE TABLE concept_assertion (" +
				"concept INTEGER NOT NULL, " +
				"asserted_individual INTEGER NOT NULL, " +
				"canonical_individual INTEGER NOT NULL" +
				")");
		execute("CREATE TABLE object_role_assertion (" +
				"object_role INTEGER NOT NULL, " +
				"asserted_a INTEGER NOT NULL, " +
				"asserted_b INTEGER NOT NULL, " +
				"canonical_a INTEGER NOT NULL, " +
				"canonical_b INTEGER NOT NULL" +
				")");
		execute("CREATE TABLE data_role_assertion (" +
				"data_role INTEGER NOT NULL, " +
				"asserted_individual INTEGER NOT NULL, " +
				"canonical_individual INTEGER NOT NULL, " +
				"value TEXT NOT NULL, " +
				"datatype VARCHAR(255) NOT NULL, " +
				"language VARCHAR(10) NOT NULL" +
				")");
		// Holds the pairs written by addSameIndividualAssertion.
		execute("CREATE TABLE same_as (" +
				"a INTEGER NOT NULL, " +
				"b INTEGER NOT NULL" +
				")");
        execute("CREATE TABLE annotation_to_resource (" +
				"annotation_role INTEGER NOT NULL, " +
				"a INTEGER NOT NULL, " +
				"b INTEGER NOT NULL" +
				")");
        execute("CREATE TABLE annotation_to_literal (" +
				"annotation_role INTEGER NOT NULL, " +
				"individual INTEGER NOT NULL, " +
				"value TEXT NOT NULL, " +
				"datatype VARCHAR(255) NOT NULL, " +
				"language VARCHAR(10) NOT NULL" +
				")");
	}

    @Override
	public void clearABox() {
		// same_as exists only in this schema, so it is emptied here before the inherited clearing
		// runs.
		execute("DELETE FROM same_as");
		super.clearABox();
	}
}
