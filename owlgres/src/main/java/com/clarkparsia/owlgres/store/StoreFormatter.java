package com.clarkparsia.owlgres.store;

/**
 * <p>
 * Formats a Store.
 * </p>
 *
 */
public interface StoreFormatter {

	/**
	 * StoreConnectionBase supplies a StoreFormatterImpl that is bound to itself.
	 */
	public abstract void format();

}
