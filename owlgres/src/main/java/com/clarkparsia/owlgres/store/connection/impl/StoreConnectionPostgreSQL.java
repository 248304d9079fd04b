/*
 * Connects to a PostgreSQL database over JDBC, creates the TBox and ABox tables, and adds ABox
 * assertion rows without duplicates. connect must run before any add method, because every add
 * method prepares its statement on the shared connection field that connect assigns here. Each add
 * method binds its arguments twice into one INSERT ... SELECT ... WHERE NOT EXISTS statement. A
 * row identical to an existing one is therefore never written, and the returned update count is 1
 * for a new row and 0 for a repeat. SQL failures are rethrown as unchecked RuntimeException.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.store.DatabaseType;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreConnectionPostgreSQL extends StoreConnectionBase {

	private String url = "jdbc:postgresql://" + host + "/" + db;

	/**
	 * connect reads this through getDriverClassName rather than directly.
	 */
	private String driverClassName = "org.postgresql.Driver";

    public static final Log log = LogFactory.getLog( StoreConnectionPostgreSQL.class );

	public StoreConnectionPostgreSQL(String host, String db, String user, String password) {
		super(host, db, user, password);
	}

	public void connect() {
		try {
			// Loading the class by name lets the driver register itself with DriverManager before
			// getConnection looks for a driver that accepts the jdbc:postgresql URL. A missing
			// driver jar shows up here as ClassNotFoundException.
			Class.forName(getDriverClassName());
			// Replaces the shared connection that every add method prepares its statements on.
			connection = DriverManager.getConnection(url, user, password);
		}
		catch (SQLException e) {
			// Logs the URL and user but not the password, then rethrows unchecked so callers need
			// not declare SQLException.
			log.error("Error on connecting to database: " + url + ", " + user);
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e) {
			log.error("Please set the required driver to the classpath: " + url);
			throw new RuntimeException(e);
		}
	}

	public String getUrl() {
		return url;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	/**
	 * Fixed to PostgreSQL, and the same-as subclass inherits it unchanged.
	 */
	public DatabaseType getDatabaseType() {
		return DatabaseType.PostgreSQL;
	}

    /**
     * Adds (conceptId, aId) to concept_assertion unless that pair is already there. setInt unboxes
     * the Integer arguments, so a null id throws NullPointerException before the statement runs.
     */
    public int addConceptAssertion( Integer conceptId, Integer aId ) {
        try {
            // The inner SELECT yields one row only when NOT EXISTS holds, so the INSERT writes one
            // row or none. The tables created below have no key or unique constraint, so this
            // check alone keeps the rows distinct.
            String sql = "INSERT INTO concept_assertion (concept, individual) " +
                        "SELECT ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT concept, individual FROM concept_assertion " +
                            "WHERE concept=? AND individual=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            // Parameters 1-2 are the inserted values and 3-4 repeat them for the existence check,
            // and both pairs must follow the column order.
            stmt.setInt(1, conceptId);
            stmt.setInt(2, aId);
            stmt.setInt(3, conceptId);
            stmt.setInt(4, aId);

            // For (4, 9) on an empty table this returns 1, and an identical second call returns 0.
            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
        }
        catch( SQLException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Same insert-if-absent pattern for a (role, a, b) triple. Direction matters, so (role, 1, 2)
     * and (role, 2, 1) are separate rows.
     */
    public int addObjectRoleAssertion( Integer roleId, Integer aId, Integer bId ) {
        try {
            String sql = "INSERT INTO object_role_assertion (object_role, a, b) " +
                        "SELECT ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT object_role, a, b FROM object_role_assertion " +
                            "WHERE object_role=? AND a=? AND b=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            // Parameters 1-3 feed the inserted row and 4-6 repeat them for the NOT EXISTS filter.
            stmt.setInt(1, roleId);
            stmt.setInt(2, aId);
            stmt.setInt(3, bId);
            stmt.setInt(4, roleId);
            stmt.setInt(5, aId);
            stmt.setInt(6, bId);

            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
        }
        catch( SQLException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * The duplicate test compares all five columns, so the same value with another datatype or
     * language tag is a new row. A null value, datatype or language never matches "=", so the
     * insert is attempted and the NOT NULL columns make it fail with SQLException, which is
     * rethrown unchecked.
     */
    public int addDataRoleAssertion( Integer roleId, Integer aId, String value, String datatype, String language ) {
        try {
            String sql = "INSERT INTO data_role_assertion (data_role, individual, value, datatype, language) " +
                        "SELECT ?, ?, ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT data_role, individual, value, datatype, language FROM data_role_assertion " +
                            "WHERE data_role=? AND individual=? AND value=? AND datatype=? AND language=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            stmt.setInt(1, roleId);
            stmt.setInt(2, aId);
            stmt.setString(3, value);
            stmt.setString(4, datatype);
            stmt.setString(5, language);
            // Parameters 6-10 repeat 1-5 in the same column order for the existence check.
            stmt.setInt(6, roleId);
            stmt.setInt(7, aId);
            stmt.setString(8, value);
            stmt.setString(9, datatype);
            stmt.setString(10, language);

            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
        }
        catch( SQLException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Annotation counterpart of addObjectRoleAssertion, writing to annotation_to_resource with the
     * same check over the whole triple.
     */
    public int addObjectAnnotationAssertion( Integer roleId, Integer aId, Integer bId ) {
        try {
            String sql = "INSERT INTO annotation_to_resource (annotation_role, a, b) " +
                        "SELECT ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT annotation_role, a, b FROM annotation_to_resource " +
                            "WHERE annotation_role=? AND a=? AND b=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            stmt.setInt(1, roleId);
            stmt.setInt(2, aId);
            stmt.setInt(3, bId);
            stmt.setInt(4, roleId);
            stmt.setInt(5, aId);
            stmt.setInt(6, bId);

            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
        }
        catch( SQLException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Annotation counterpart of addDataRoleAssertion for annotation_to_literal, where again all
     * five columns decide whether the row already exists.
     */
    public int addConstantAnnotationAssertion( Integer roleId, Integer aId, String value, String datatype, String language ) {
        try {
            String sql = "INSERT INTO annotation_to_literal (annotation_role, individual, value, datatype, language) " +
                        "SELECT ?, ?, ?, ?, ? " +
                        "WHERE NOT EXISTS (" +
                            "SELECT annotation_role, individual, value, datatype, language FROM annotation_to_literal " +
                            "WHERE annotation_role=? AND individual=? AND value=? AND datatype=? AND language=?" +
                        ")";
            PreparedStatement stmt = connection.prepareStatement( sql );
            stmt.setInt(1, roleId);
            stmt.setInt(2, aId);
            stmt.setString(3, value);
            stmt.setString(4, datatype);
            stmt.setString(5, language);
            stmt.setInt(6, roleId);
            stmt.setInt(7, aId);
            stmt.setString(8, value);
            stmt.setString(9, datatype);
            stmt.setString(10, language);

            int rows = stmt.executeUpdate();
            stmt.close();
            return rows;
        }
        catch( SQLException e ) {
            throw new RuntimeException( e );
        }
    }

	/**
	 * Creates the four TBox tables as plain columns with no keys or indexes. PostgreSQL rejects
	 * CREATE TABLE for a name that already exists, so this belongs to setting up a fresh database.
	 */
	public void createTBoxRelations() {
		execute("CREATE TABLE tbox_name (" +
				"id INTEGER NOT NULL, " +
				"type SMALLINT NOT NULL, " +
				"auxiliary BOOLEAN NOT NULL, " +
				"frequency INTEGER NOT NULL, " +
				"name TEXT NOT NULL" +
				")");
		execute("CREATE TABLE tbox_concept_inclusion (" +
				"sub INTEGER NOT NULL, " +
				"super INTEGER NOT NULL, " +
				"positive BOOLEAN NOT NULL" +
				")");
		execute("CREATE TABLE tbox_data_role_inclusion (" +
				"sub INTEGER NOT NULL, " +
				"super INTEGER NOT NULL" +
				")");
		execute("CREATE TABLE tbox_object_role_inclusion (" +
				"sub INTEGER NOT NULL, " +
				"super INTEGER NOT NULL" +
				")");
	}

	/**
	 * Creates the ABox tables that the add methods write to. Their column names must match those
	 * INSERT statements exactly.
	 */
	public void createABoxRelations() {
		execute("CREATE TABLE individual_name (" +
				"id INTEGER NOT NULL, " +
				"name TEXT NOT NULL" +
				")");
		execute("CREATE TABLE concept_assertion (" +
				"concept INTEGER NOT NULL," +
				"individual INTEGER NOT NULL" +
				")");
		execute("CREATE TABLE object_role_assertion (" +
				"object_role INTEGER NOT NULL, " +
				"a INTEGER NOT NULL, " +
				"b INTEGER NOT NULL" +
				")");
		// language is VARCHAR(10), so PostgreSQL rejects an insert whose language tag is longer
		// than ten characters.
		execute("CREATE TABLE data_role_assertion (" +
				"data_role INTEGER NOT NULL, " +
				"individual INTEGER NOT NULL, " +
				"value TEXT NOT NULL, " +
				"datatype VARCHAR(255) NOT NULL, " +
				"language VARCHAR(10) NOT NULL " +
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
}
