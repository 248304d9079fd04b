/*
 * Turns a DatabaseType into an open StoreConnection. connect compares the type against each of the
 * four DatabaseType constants with equals. It builds the matching connection class with host, db,
 * user and password passed through unchanged, calls connect on it, and returns it already
 * connected. Any other type raises StoreUnsupportedException, so a caller receives either a
 * connected object or an exception.
 */
package com.clarkparsia.owlgres.store.connection;

import com.clarkparsia.owlgres.store.DatabaseType;
import com.clarkparsia.owlgres.store.StoreUnsupportedException;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionDerby;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionDerbySameAs;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionPostgreSQL;
import com.clarkparsia.owlgres.store.connection.impl.StoreConnectionPostgreSQLSameAs;

/**
 * <p>
 * Creates a StoreConnection connected to a database
 * </p>
 *
 */
public class StoreConnectionFactory {

	/**
	 * DatabaseType.equals compares ids, so new DatabaseType("Derby") takes the Derby branch just
	 * as the constant does. A null databaseType throws NullPointerException at the first equals
	 * call.
	 */
	public static StoreConnection connect(DatabaseType databaseType, String host, String db, String user,
			String password) {

		if (databaseType.equals(DatabaseType.PostgreSQL)) {
			return connectPostgreSQL(host, db, user, password);
		} else if (databaseType.equals(DatabaseType.PostgreSQLSameAs)) {
			return connectSameAsPostgreSQL(host, db, user, password);
		} else if (databaseType.equals(DatabaseType.Derby)) {
			return connectDerby(host, db, user, password);
		} else if (databaseType.equals(DatabaseType.DerbySameAs)) { 
			return connectDerbySameAs(host, db, user, password);
		} else {
			throw new StoreUnsupportedException(databaseType);
		}
	}

	private static StoreConnection connectPostgreSQL(String host, String db,
			String user, String password) {
		// Construction and connect are separate steps, and the object is returned only after
		// connect returns. An exception from connect therefore propagates to the caller and no
		// connection object is handed back.
		StoreConnection storeConnection = new StoreConnectionPostgreSQL(host, db, user,
				password);
		storeConnection.connect();

		return storeConnection;
	}
	
	private static StoreConnection connectSameAsPostgreSQL(String host, String db,
			String user, String password) {
		StoreConnection storeConnection = new StoreConnectionPostgreSQLSameAs(host, db, user,
				password);
		storeConnection.connect();

		return storeConnection;
	}

	private static StoreConnection connectDerby(String host, String db,
			String user, String password) {
		StoreConnection storeConnection = new StoreConnectionDerby(host, db, user,
				password);
		storeConnection.connect();

		return storeConnection;
	}
	
	private static StoreConnection connectDerbySameAs(String host, String db,
			String user, String password) {
		StoreConnection storeConnection = new StoreConnectionDerbySameAs(host, db, user,
				password);
		storeConnection.connect();

		return storeConnection;
	}

}
