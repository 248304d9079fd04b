/*
 * Represents a kind of database backend by its string id. Four shared constants cover the
 * supported kinds, and create maps an exact id to its constant. Equality and hashing go by id
 * alone, so an instance built separately with the same id equals the matching constant.
 */
package com.clarkparsia.owlgres.store;

/**
 * Indicates the type of database.  The possible values are currently PostgreSQL,
 * Derby, PostgreSQLSameAs and DerbySameAs.
 *
 */
public class DatabaseType {

	private String id;
	
	public static final DatabaseType PostgreSQL = new DatabaseType("PostgreSQL");
	public static final DatabaseType Derby      = new DatabaseType("Derby"); 
	public static final DatabaseType PostgreSQLSameAs = new DatabaseType("PostgreSQLSameAs");
	public static final DatabaseType DerbySameAs = new DatabaseType("DerbySameAs");
	
	public DatabaseType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}

	/**
	 * Matching is exact and case-sensitive: "derby" throws UnsupportedOperationException, and a
	 * null type throws NullPointerException at the first type.equals call.
	 */
	public static DatabaseType create(String type) {
		if (type.equals("PostgreSQL")) {
			return PostgreSQL;
		}
		else if (type.equals("Derby")) {
			return Derby;
		}
		else if (type.equals("PostgreSQLSameAs")) {
			return PostgreSQLSameAs;
		}
		else if (type.equals("DerbySameAs")) {
			return DerbySameAs;
		}
		else {
			throw new UnsupportedOperationException("The requested database type is unsupported: " + type);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DatabaseType) {
			DatabaseType other = (DatabaseType) o;
			if (other.getId().equals(id)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
