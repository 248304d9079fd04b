package com.clarkparsia.owlgres.store;

import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.tbox.DLLTBox;

/**
 * <p>
 * The primary API for interacting with a relational representation of a DL knowledge base.
 * The purpose of a <code>Store</code> is to insulate users from all the details of the
 * semantics and representation.  The server and user never have to talk in SQL or worry
 * about storage schemes and can operate on a relatively abstract level.
 * </p>
 *
 */
public interface Store {
	
	/**
	 * Formats (or re-formats) the store.
	 * 
	 * Creates all the supporting tables and functions for the
	 * store. During this process, any existing data are destroyed, so use
	 * with caution!
	 */
	public void format();



	/**
	 * Load a TBox into the database.
	 * 
	 * @param tbox
	 *            tbox to load
	 */
	public void load(DLLTBox tbox);
	
	/**
	 * Read the TBox from the database.
	 */
	public void read();
	


	/**
	 * Clear the entirety of the Store. This includes the TBox and the ABox.
	 */
	public void clear();
	
	/**
	 * Return the knowledge base associated with this Store
	 */
	public DLLKB getKB();
	
	
	/**
	 * Close any connections.
	 */
	public void close();
	

}
