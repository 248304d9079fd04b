package com.clarkparsia.owlgres.store;

import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.connection.StoreConnectionFactory;
import com.clarkparsia.owlgres.store.impl.StoreImpl;

/**
 * <p>
 * Factory for the creation and reading of Store
 * </p>
 *
 */
public class StoreFactory {

	/**
	 * Create a Store with no host, user or password.
	 * 
	 * @param databaseType
	 * @param db
	 */
	public static Store create(DatabaseType databaseType, String db) {
		// Host, user and password are passed as null. StoreConnectionBase then substitutes
		// "localhost" for the null host.
		return create(databaseType, null, db, null, null);
	}

	/**
	 * Create a Store with the given parameters.
	 * 
	 * @param databaseType
	 *            Currently supports Derby, PostgreSQL, PostgreSQLSameAs and DerbySameAs
	 * @param host
	 *            optional
	 * @param db
	 * @param user
	 *            optional
	 * @param password
	 *            optional
	 */
	public static Store create(DatabaseType databaseType, String host, String db, String user,
			String password) {

		// The connection comes back already open, because the factory calls connect() before
		// returning it.
		StoreConnection storeConnection = StoreConnectionFactory.connect(
				databaseType, host, db, user, password);

		return new StoreImpl(storeConnection);
	}

	/**
	 * Create a Store and read in the TBox for the given parameters.
	 * 
	 * @param databaseType
	 *            Currently supports Derby, PostgreSQL, PostgreSQLSameAs and DerbySameAs
	 * @param host
	 *            optional
	 * @param db
	 * @param user
	 *            optional
	 * @param password
	 *            optional
	 */
	public static Store read(DatabaseType databaseType, String host, String db, String user,
			String password) {

		StoreConnection storeConnection = StoreConnectionFactory.connect(
				databaseType, host, db, user, password);

		Store store = new StoreImpl(storeConnection);
		// Reading the stored TBox straight away is the only step that differs from create(). Use
		// create() when the store has not been formatted or loaded yet.
		try {
			store.read();
		} catch (RuntimeException e) {
			store.close();
			throw e;
		}

		return store;
	}

}
