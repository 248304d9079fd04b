package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

/**
 * An implementation of <code>Store</code> that extends
 * <code>StoreBase</code>.
 */
public class StoreImpl extends StoreBase {

	/**
	 * This adds nothing to StoreBase.
	 */
	public StoreImpl(final StoreConnection storeConnection) {
		super(storeConnection);
	}

}
