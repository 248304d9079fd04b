package com.clarkparsia.owlgres.store;

/**
 * <p>
 * Unsupported DatabaseType by a Store
 * </p>
 *
 */
public class StoreUnsupportedException extends RuntimeException {

	/**
	 * databaseType must be non-null, because its id is read for the message.
	 */
	public StoreUnsupportedException(DatabaseType databaseType) {
		super("The requested database type is not supported: " + databaseType.getId());
	}
}
