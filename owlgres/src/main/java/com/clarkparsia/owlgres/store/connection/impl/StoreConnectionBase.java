/*
 * Holds the connection settings and the JDBC Connection shared by concrete store connections, and
 * runs SQL on that connection. It covers raw statements, query building and execution through a
 * SQLQueryBuilder, per-entity frequency statistics written in one transaction, table drops,
 * transaction control, clearing and counting of ABox and TBox tables, and closing. The constructor
 * leaves connection unset, so every method that uses it expects a subclass's connect to have set
 * it first. Checked SQLExceptions are rethrown wrapped in RuntimeException.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRole;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.formatter.impl.StoreFormatterImpl;
import com.clarkparsia.owlgres.store.impl.ABoxAdditionProcessor;
import com.clarkparsia.owlgres.store.impl.StoreBase;
import com.clarkparsia.owlgres.tbox.StatisticsHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Abstract StoreConnection which provides connection configuration and ordinary
 * functionality common to most StoreConnections (but subclasses should
 * override a few methods, like connect).
 * </p>
 * 
 */
public abstract class StoreConnectionBase implements StoreConnection {

	protected String host;
	protected String db;
	protected String user;
	protected String password;

	/**
	 * Null until connect runs. Every SQL method dereferences it, but close checks for null first.
	 */
	protected Connection connection;

	protected StoreFormatter formatter;
	protected ABoxAdditionProcessor additionProcessor;

	/*-------------------------- Constructors and Setting Config --------------------*/

	public static final Log log = LogFactory.getLog(StoreConnectionBase.class);

	public StoreConnectionBase(String host, String db, String user,
			String password) {
		// A null host falls back to localhost and user and password may stay null, but a null db
		// is rejected at once.
		if (host == null) {
			host = "localhost";
		}
		if (db == null) {
			throw new NullPointerException("Database name can't be null");
		}

		this.host = host;
		this.db = db;
		this.user = user;
		this.password = password;
		
		// The formatter is given this object while connection is still null.
		formatter = new StoreFormatterImpl(this);
		additionProcessor = new ABoxAdditionProcessor();
	}

	public String getHost() {
		return host;
	}

	public String getDb() {
		return db;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public Connection getSQLConnection() {
		return connection;
	}
	
	public StoreFormatter getStoreFormatter() {
		return formatter;
	}
	
	public ABoxAdditionProcessor getABoxAdditionProcessor() {
		return additionProcessor;
	}

	
	
	/*-------------------------- SQL Backend --------------------*/

	public PreparedStatement prepareStatement(String sql) {
		try {
			return connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Statement createStatement() {
		try {
			return connection.createStatement();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}


	public void execute(String sql) {
		try {
			Statement stmt = connection.createStatement();
			stmt.execute(sql);
			stmt.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the SQL through getSQLQueryBuilder, runs it on a new statement and wraps the open
	 * ResultSet with the builder's variable map and individual-name attributes. The statement and
	 * result set are not closed here, because the returned QueryResultSet reads from them.
	 */
	public QueryResultSet query(Query query,
			Collection<Variable> resultVars, Store store) {
		if (query == null) {
			throw new NullPointerException();
		}
		if (store == null) {
			throw new NullPointerException();
		}
		log.debug("Executing UNION of set of queries: "
				+ query.getReformulatedQueries());

		// Create SQLQueryBuilder for query
		SQLQueryBuilder builder = getSQLQueryBuilder(query,resultVars, store);
		String select = builder.getSQL();
		
		ResultSet rset = null;
		Statement stmt = null;
		try {
			stmt = connection.createStatement();

			long t1 = System.currentTimeMillis();
			log.debug("SQL query executing: " + select);
			rset = stmt.executeQuery(select);
			log.debug("Query execution complete: "
					+ (System.currentTimeMillis() - t1) + " ms");

			QueryResultSet rs = new QueryResultSet(rset, builder.getVariableMap(),
					builder.getIndividualNameAttributes());

			return rs;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A subclass can override this to return a different builder, such as SQLQueryBuilderSameAs,
	 * which selects canonical columns instead.
	 */
	public SQLQueryBuilder getSQLQueryBuilder(Query query,
			Collection<Variable> resultVars, Store store) {
		return new SQLQueryBuilder(query, resultVars, store);
	}
	

	public void updateStatistics(Store store) {
		if (store == null) {
			throw new NullPointerException();
		}
		try {
			// The caller's auto-commit mode is saved here and restored in the finally block, so
			// the connection is left as it was found, even on failure.
			boolean prevAutoCommit = connection.getAutoCommit();
			try {

				// All frequency updates form one transaction. If any update fails, every entity's
				// update is rolled back.
				connection.setAutoCommit(false);
				StatisticsHandler statistics = store.getKB().getTBox()
						.getStatisticsHandler();
				PreparedStatement stmt = connection
						.prepareStatement("UPDATE tbox_name SET frequency = ? WHERE id = ?");

				Iterator<DLLNamedEntity> entityIter = statistics.entities();
				while (entityIter.hasNext()) {
					DLLNamedEntity entity = entityIter.next();
					Integer id;
					// Each id comes from the id map for that entity's kind, so store must be a
					// StoreBase. A missing map entry yields a null id, and setInt then fails on
					// unboxing; the RuntimeException branch rolls that back.
					if (entity instanceof DLLAtomic) {
						id = ((StoreBase) store).getAtomicIds().get(entity);
					} else if (entity instanceof DLLBasicObjectRole) {
						id = ((StoreBase) store).getObjectRoleIds().get(
								entity);
					} else if (entity instanceof DLLDataRole) {
						id = ((StoreBase) store).getDataRoleIds().get(
								entity);
					} else if (entity instanceof DLLAnnotationRole) {
						id = ((StoreBase) store).getAnnotationRoleIds().get(
								entity);
					} else {
						throw new RuntimeException("Id not found for entity: "
								+ entity);
					}
					// The frequency column receives the handler's selectivity value for the
					// entity.
					stmt.setInt(1, statistics.selectivity(entity));
					stmt.setInt(2, id);

					try {
						// Exactly one row must be updated per entity
						if (stmt.executeUpdate() != 1) {
							// An update count of 0 (no tbox_name row with that id) or of 2 or more
							// aborts the whole batch through the rollback below.
							throw new RuntimeException();
						}
					} catch (SQLException e) {
						log
								.error("Unable update statistics for entity: "
										+ entity);
						throw e;
					}
				}
				stmt.close();
				connection.commit();
			} catch (SQLException e) {
				// Both kinds of failure roll back, so no partial frequencies survive.
				// SQLExceptions are wrapped and runtime exceptions are rethrown unchanged.
				connection.rollback();
				throw new RuntimeException(e);
			} catch (RuntimeException e) {
				connection.rollback();
				throw e;
			} finally {
				connection.setAutoCommit(prevAutoCommit);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * The name is looked up as a JDBC metadata pattern, and nothing happens when no table matches.
	 * If another table holds a foreign key to it, which getExportedKeys reports as a row, the
	 * table is not dropped and a RuntimeException is thrown instead.
	 */
	public void dropIfExists(String relation) {

		try {
			DatabaseMetaData md = connection.getMetaData();
			ResultSet exists = null;
			try {
				exists = md.getTables(null, null, relation, null);
				if (exists.next()) {
					ResultSet refd = null;

					try {
						refd = md.getExportedKeys(null, null, relation);
						if (refd.next()) {
							throw new RuntimeException(
									"Referenced relation: " + relation);
						}

						Statement stmt = connection.createStatement();
						stmt.execute("DROP TABLE " + relation);
						stmt.close();
					} finally {
						if (refd != null)
							refd.close();
					}
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			} finally {
				if (exists != null)
					exists.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*-------------------------- Transactions --------------------*/

	public void beginTransaction() {
		try {
			// Auto-commit stays off after endTransaction or rollbackTransaction, so later
			// statements also wait for the next commit.
			connection.setAutoCommit(false);
			connection.setSavepoint();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void endTransaction() {
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void rollbackTransaction() {
		try {
			// A rollback with no argument discards everything since the last commit, not only the
			// work after the savepoint.
			connection.rollback();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*-------------------------- Deleting Assertions --------------------*/

	public void clear() {
		// ABox tables are emptied before TBox tables. clearTBox also empties the ABox first, so
		// TBox rows are never removed while assertion rows remain.
		clearABox();
		clearTBox();
	}

	public void clearTBox() {
		clearABox();

		// The inclusion tables are emptied before tbox_name, whose rows carry the ids of the named
		// concepts and roles.
		execute("DELETE FROM tbox_concept_inclusion");
		execute("DELETE FROM tbox_object_role_inclusion");
		execute("DELETE FROM tbox_data_role_inclusion");
		execute("DELETE FROM tbox_name");

	}

	public void clearABox() {
		execute("DELETE FROM concept_assertion");
		execute("DELETE FROM data_role_assertion");
		execute("DELETE FROM object_role_assertion");
		execute("DELETE FROM annotation_to_resource");
		execute("DELETE FROM annotation_to_literal");
		// individual_name is emptied last, after every assertion and annotation table.
		execute("DELETE FROM individual_name");
	}

	public long sizeABox() {
		// Sums the row counts of the three assertion tables only; annotation tables and
		// individual_name are not counted. For example, 10 concept, 4 data role and 6 object role
		// rows give 20.
		int size = 0;
		try {
			ResultSet rs = null;
			Statement stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT count(*) FROM concept_assertion");
			if (rs.next())
				size += rs.getInt(1);
			rs.close();

			rs = stmt.executeQuery("SELECT COUNT(*) FROM data_role_assertion");
			if (rs.next())
				size += rs.getInt(1);
			rs.close();

			rs = stmt.executeQuery("SELECT COUNT(*) FROM object_role_assertion");
			if (rs.next())
				size += rs.getInt(1);
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		return size;
	}
	

	/*-------------------------- Closing --------------------*/


	public void close() {
		try {
			// Does nothing when connect never set the connection. A failure while closing is
			// logged with getUrl() and rethrown wrapped.
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.error("Error on closing connection: " + getUrl());
			throw new RuntimeException(e);
		}
	}

}
