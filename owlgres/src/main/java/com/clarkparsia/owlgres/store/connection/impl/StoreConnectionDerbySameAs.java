/*
 * Extends the Derby store to record which individuals are equal. Each ABox assertion row keeps the
 * ids as asserted together with a canonical id for each individual, and pairs of individual ids go
 * into a same_as table. The constructor swaps in the same-as formatter and addition processor, and
 * query building hands out a same-as SQL builder. The add methods follow the parent's pattern of
 * looking for an existing row before inserting, but they match only on asserted ids, so the
 * canonical columns are written only by the first insert. The ABox schema and clearABox are
 * replaced to cover the extra columns and table.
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

public class StoreConnectionDerbySameAs extends StoreConnectionDerby implements StoreConnectionSameAs {
	public static final Log log = LogFactory.getLog(StoreConnectionDerbySameAs.class);
	
	public StoreConnectionDerbySameAs(String host, String db, String user,
			String password) {
		super(host, db, user, password);
		
		// These run after super(...) returns, so they replace any value the parent constructors
		// stored in the inherited formatter and additionProcessor fields.
		formatter = new StoreFormatterImplSameAs(this);
		additionProcessor = new ABoxAdditionProcessorSameAs();
	}
	
    @Override
    public SQLQueryBuilder getSQLQueryBuilder(Query query, Collection<Variable> resultVars, Store store) {
    	// Each call builds a new same-as builder for the given query, result variables and store.
    	return new SQLQueryBuilderSameAs(query, resultVars, store);
    }
    
    /**
     * Overloads the parent's two-argument form by adding a canonical id. The duplicate check uses
     * only the concept and the asserted id: (5, 9, 2) followed by (5, 9, 4) returns 1 and then 0,
     * and the stored row keeps canonical id 2.
     */
    public int addConceptAssertion(Integer conceptId, Integer aId, Integer caId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT asserted_individual FROM concept_assertion " +
	    		"WHERE concept = ? AND asserted_individual = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, conceptId);
	    	selStmt.setInt(2, aId);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO concept_assertion (concept, asserted_individual, canonical_individual) " +
    			"VALUES (?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, conceptId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setInt(3, caId);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Matches only on the role and the asserted pair. canonical_a and canonical_b come from the
     * first insert and are not changed by later calls that pass other canonical ids, and the order
     * of a and b counts.
     */
    public int addObjectRoleAssertion(Integer roleId, Integer aId, Integer bId, Integer caId, Integer cbId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT object_role FROM object_role_assertion " +
	    		"WHERE object_role = ? AND asserted_a = ? AND asserted_b = ?";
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
	    	
	    	String insSql = "INSERT INTO object_role_assertion (object_role, asserted_a, asserted_b, canonical_a, canonical_b) " +
    			"VALUES (?,?,?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setInt(3, bId);
	    	insStmt.setInt(4, caId);
	    	insStmt.setInt(5, cbId);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * The argument order differs between the two statements: the lookup binds value, datatype and
     * language at positions 3 to 5, while the insert puts caId at 3 and those strings at 4 to 6.
     * As in the parent, all three strings must match, and canonical_individual is not compared.
     */
    public int addDataRoleAssertion(Integer roleId, Integer aId, Integer caId, String value, String datatype, String language) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT data_role FROM data_role_assertion " +
	    		"WHERE data_role = ? AND asserted_individual = ? AND value = ? AND datatype = ? AND language = ?";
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

	    	String insSql = "INSERT INTO data_role_assertion (data_role, asserted_individual, canonical_individual, value, datatype, language) " +
    			"VALUES (?,?,?,?,?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, roleId);
	    	insStmt.setInt(2, aId);
	    	insStmt.setInt(3, caId);
	    	insStmt.setString(4, value);
	    	insStmt.setString(5, datatype);
	    	insStmt.setString(6, language);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }

    /**
     * Resource annotations have no canonical columns. The table and the duplicate rule are the
     * parent's, with a and b matched exactly as given.
     */
    @Override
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
     * Literal annotations likewise keep the parent's annotation_to_literal layout, with a single
     * individual column and no canonical id.
     */
    @Override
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
    
    /**
     * Records an ordered pair and checks only (a, b). Adding (1, 2) twice returns 1 and then 0,
     * but adding (1, 2) and then (2, 1) stores two rows.
     */
    public int addSameIndividualAssertion(Integer aId, Integer bId) {
    	try {
	    	// check for already existing row
	    	String selSql = "SELECT a, b FROM same_as " +
	    		"WHERE a = ? AND b = ?";
	    	PreparedStatement selStmt = connection.prepareStatement(selSql);
	    	selStmt.setInt(1, aId);
	    	selStmt.setInt(2, bId);
	    	ResultSet selRset = selStmt.executeQuery();
	    	boolean exists = selRset.next();
	    	selStmt.close();
	    	if(exists) {
	    		return 0;
	    	}
	    	
	    	String insSql = "INSERT INTO same_as (a, b) " +
    			"VALUES (?,?)";
	    	PreparedStatement insStmt = connection.prepareStatement(insSql);
	    	insStmt.setInt(1, aId);
	    	insStmt.setInt(2, bId);
	    	int rows = insStmt.executeUpdate(); 
	    	insStmt.close();
	    	return rows;
    	} catch(SQLException e) {
    		throw new RuntimeException(e);
    	}
    }
    
    @Override
	public void createABoxRelations() {
		execute("CREATE TABLE individual_name (id INTEGER NOT NULL, canonical_id INTEGER NOT NULL, name VARCHAR(4096) NOT NULL)");
		execute("CREATE TABLE concept_assertion " +
		    	"(concept INTEGER NOT NULL, asserted_individual INTEGER NOT NULL, canonical_individual INTEGER NOT NULL)");
		execute("CREATE TABLE object_role_assertion " +
		    	"(object_role INTEGER NOT NULL, asserted_a INTEGER NOT NULL, asserted_b INTEGER NOT NULL, " +
		    	"canonical_a INTEGER NOT NULL, canonical_b INTEGER NOT NULL)");
		execute("CREATE TABLE data_role_assertion " +
		    	"(data_role INTEGER NOT NULL, asserted_individual INTEGER NOT NULL, canonical_individual INTEGER NOT NULL, " +
		    	"value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
		// same_as exists only in this schema, which is why clearABox below has to empty it itself.
		execute("CREATE TABLE same_as (a INTEGER NOT NULL, b INTEGER NOT NULL)");
		execute("CREATE TABLE annotation_to_resource " +
		    	"(annotation_role INTEGER NOT NULL, a INTEGER NOT NULL, b INTEGER NOT NULL)");
		execute("CREATE TABLE annotation_to_literal " +
		    	"(annotation_role INTEGER NOT NULL, individual INTEGER NOT NULL, value VARCHAR(4096) NOT NULL, datatype VARCHAR(255) NOT NULL, language VARCHAR(10) NOT NULL)");
	}
    
    @Override
    public void clearABox() {
    	// same_as is emptied first, and then the inherited clearABox runs.
    	execute("DELETE FROM same_as");
    	super.clearABox();
    }
}
