/*
 * Connects to an embedded Derby database and writes a store's assertion tables into it. The
 * constructor builds the JDBC URL from the database name alone. connect() loads the embedded
 * driver and opens the inherited connection that every add method uses, so connect() must run
 * first. The create methods lay out the TBox and ABox tables. Each add method fills one ABox table
 * by first looking for an equal row and inserting only when none is found, and close() shuts the
 * database down through the driver, treating Derby's shutdown exception as success.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.store.DatabaseType;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StoreConnectionDerby extends StoreConnectionBase {
	private String url; 
	private String driverClassName;

	/**
	 * host, user and password are passed only to the base constructor, because the Derby URL is
	 * built from db alone and the embedded driver opens a local database by name.
	 */
	public StoreConnectionDerby(String host, String db, String user, String password) {
		super(host, db, user, password);
		// For db "store" this gives jdbc:derby:store;create=true, so the first connect creates the
		// database and later connects open it.
		url = "jdbc:derby:" + db + ";create=true";
		driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
	}
	
    public void connect() {
		try {
			// Loading the class registers the embedded driver with DriverManager, which lets
			// getConnection resolve the jdbc:derby: URL.
			Class.forName(driverClassName);
			connection = DriverManager.getConnection(url);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }
	
    public DatabaseType getDatabaseType() {
    	return DatabaseType.Derby;
    }

    public String getUrl() {
    	return url;
    }
    
    public String getDriverClassName() {
    	return driverClassName;
    }
     
    /**
     * Returns 1 when a new (concept, individual) row is written and 0 when an equal row is already
     * present. The table has no unique key, so this lookup is what keeps the pairs distinct:
     * calling with (3, 7) twice gives 1, then 0. A null argument fails with a NullPointerException
     * when it is unboxed for setInt.
     */
    public int addConceptAssertion(Integer conceptId, Integer individualId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT individual FROM concept_assertion " +
	    		"WHERE concept = ? AND individual = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, conceptId);
	    	selStmt.setInt(2, individualId);
	    	ResultSet selRset = selStmt.executeQuery();
	    	// Only the presence of a first row matters; the selected column is never read.
	    	boolean exists = selRset.next();
	    	// Closing the statement also closes selRset, so the result has to be read into exists
	    	// before this line.
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO concept_assertion (concept, individual) " +
    			"VALUES (?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, conceptId);
	    	insStmt.setInt(2, individualId);
	    	// executeUpdate returns the inserted row count, which is 1 for this single-row VALUES
	    	// insert.
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Uses the same lookup-then-insert rule as addConceptAssertion, keyed on the whole (role, a,
     * b) triple. The order counts, so (r, 1, 2) and (r, 2, 1) are stored as separate rows.
     */
    public int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT object_role FROM object_role_assertion " +
	    		"WHERE object_role = ? AND a = ? AND b = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, roleId);
	    	selStmt.setInt(2, aId);
	    	selStmt.setInt(3, bId);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO object_role_assertion (object_role, a, b) " +
    			"VALUES (?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setInt(3, bId);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * All five columns take part in the match, so the same value with a different datatype or
     * language tag becomes a separate row. SQL = never matches NULL, so a null string makes the
     * lookup miss, and the insert then fails on the NOT NULL columns and surfaces as a
     * RuntimeException.
     */
    public int addDataRoleAssertion(Integer roleId, Integer aId, String value, String datatype, String language) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT data_role FROM data_role_assertion " +
	    		"WHERE data_role = ? AND individual = ? AND value = ? AND datatype = ? AND language = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, roleId);
	    	selStmt.setInt(2, aId);
	    	selStmt.setString(3, value);
	    	selStmt.setString(4, datatype);
	    	selStmt.setString(5, language);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}

	    	String insSql = "INSERT INTO data_role_assertion (data_role, individual, value, datatype, language) " +
    			"VALUES (?,?,?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setString(3, value);
	    	insStmt.setString(4, datatype);
	    	insStmt.setString(5, language);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Resource annotations follow the same duplicate rule as object role triples, but in
     * annotation_to_resource.
     */
    public int addObjectAnnotationAssertion(Integer roleId, Integer aId, Integer bId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT annotation_role FROM annotation_to_resource " +
	    		"WHERE annotation_role = ? AND a = ? AND b = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, roleId);
	    	selStmt.setInt(2, aId);
	    	selStmt.setInt(3, bId);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO annotation_to_resource (annotation_role, a, b) " +
    			"VALUES (?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setInt(3, bId);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Literal annotations match on all five columns, like data role assertions, and are stored in
     * annotation_to_literal.
     */
    public int addConstantAnnotationAssertion(Integer roleId, Integer aId, String value, String datatype, String language) {
    	try {	    	
	    	// check for already existing row
	    	String selSql = "SELECT annotation_role FROM annotation_to_literal " +
	    		"WHERE annotation_role = ? AND individual = ? AND value = ? AND datatype = ? AND language = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, roleId);
	    	selStmt.setInt(2, aId);
	    	selStmt.setString(3, value);
	    	selStmt.setString(4, datatype);
	    	selStmt.setString(5, language);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO annotation_to_literal (annotation_role, individual, value, datatype, language) " +
    			"VALUES (?,?,?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setString(3, value);
	    	insStmt.setString(4, datatype);
	    	insStmt.setString(5, language);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
	public void createTBoxRelations() {
		// None of the TBox tables declares a key or a generated column, so every id is supplied by
		// the caller. A name longer than 4096 characters is rejected when it is inserted.
		execute("CREATE TABLE tbox_name (id INTEGER NOT NULL, "
		    	+ "type SMALLINT NOT NULL, auxiliary SMALLINT NOT NULL, "
		    	+ "frequency INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		execute("CREATE TABLE tbox_concept_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL, positive SMALLINT NOT NULL)");
		execute("CREATE TABLE tbox_data_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
		execute("CREATE TABLE tbox_object_role_inclusion (sub INTEGER NOT NULL, super INTEGER NOT NULL)");
	}
    
	public void createABoxRelations() {
		// Names are kept only in individual_name. The assertion tables below hold integer ids and
		// literal text, and none of them has a primary key, which is why each add method checks
		// for an equal row first.
		execute("CREATE TABLE individual_name (id INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		execute("CREATE TABLE concept_assertion " +
		    	"(concept INTEGER NOT NULL, individual INTEGER NOT NULL)");
		execute("CREATE TABLE object_role_assertion " +
		    	"(object_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		// datatype is limited to 255 characters and language to 10, so a longer datatype name or
		// language tag fails when it is inserted.
		execute("CREATE TABLE data_role_assertion " +
		    	"(data_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
		execute("CREATE TABLE annotation_to_resource " +
		    	"(annotation_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		execute("CREATE TABLE annotation_to_literal " +
		    	"(annotation_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
	}
	
	/**
	 * Derby stores unquoted identifiers in upper case, which is how the CREATE TABLE statements
	 * here are recorded, so the name is upper-cased before the inherited drop handles it.
	 */
	@Override
	public void dropIfExists(String relation) {
		super.dropIfExists(relation.toUpperCase());
	}
	
	@Override
	public void close() {
	       // success stays false unless the driver answers with one of Derby's shutdown states.
	       boolean success = false;
	       try {
	           // Connecting with ;shutdown=true asks Derby to shut this database down, and Derby
	           // reports the outcome by throwing. A normal return therefore leaves success false
	           // and ends in the exception below.
	           DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
	       } catch (SQLException e) {
	           String state = e.getSQLState();

	           // A missing SQLState cannot be classified, so the method fails at once with the
	           // original exception as the cause.
	           if (state == null)   
	               throw new RuntimeException("Database shutdown failed: ", e);

	           // Derby reports a successful shutdown through these states
	           if (state.equals("XJ015")) { 
	               success = true;
	           } else
	               if (state.equals("08006")) { 
	                   success = true;
	               }
	       }
	       // This is reached on any other SQLState, or when getConnection returned without
	       // throwing, and the SQLException is not attached as a cause.
	       if (!success) {  
	          throw new RuntimeException("Database shutdown failed");
	       }   
	   }
}
