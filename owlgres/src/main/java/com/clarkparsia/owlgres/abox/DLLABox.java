/*
 * Gives callers one place to add ABox assertions, look up individuals by name, run queries and
 * read or clear the ABox size. Work beyond the name cache goes to the StoreBase behind it, which
 * holds the assertions. Individuals are cached in a weak map, so repeated lookups of a live name
 * share one object. Consistency checks are refused here and must be made elsewhere.
 */
package com.clarkparsia.owlgres.abox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.impl.StoreBase;

import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * Class DLLABox.
 * This is the key interface for ABox-related functions.
 *
 * @see Store
 */
public class DLLABox {
	private StoreBase store;
	/**
	 * Keys are held weakly, so an entry can vanish once no one else holds its name string; a later
	 * lookup then builds a new individual.
	 */
	private WeakHashMap<String, DLLIndividual> uriToIndividual;

	public DLLABox(final Store theABox) {
		if (theABox == null)
			throw new NullPointerException();

        // The cast makes the constructor fail with ClassCastException for any Store that is not a
        // StoreBase.
        store = (StoreBase)theABox;

		uriToIndividual = new WeakHashMap<String, DLLIndividual>();
	}

	public void addAssertion(final DLLABoxAssertion theAssertion) {
		if (theAssertion == null)
			throw new NullPointerException();
		
		// Wrapping the one assertion in a singleton lets single and bulk adds share the store's
		// one path.
		store.addAssertions(Collections.singleton(theAssertion));
	}
	
	public void addAssertions(final Collection<? extends DLLABoxAssertion> theAssertions) {
		if (theAssertions == null)
			throw new NullPointerException();
		
		store.addAssertions(theAssertions);
	}

	/**
	 * Returns the cached individual for the name, or creates one, caches it and returns it, so
	 * later calls with the same live key get the same instance.
	 */
	public DLLIndividual getIndividual(final String theName) {
		DLLIndividual ret = uriToIndividual.get(theName);

		if (ret == null) {
			ret = new DLLIndividual(theName);

			uriToIndividual.put(theName, ret);
		}

		return ret;
	}

	public boolean isConsistent() {
		throw new UnsupportedOperationException("DLLABox.isConsitent not supported. Use DLLKB.isConsistent()");
	}

	public QueryResultSet query(final Query theQuery, final Collection<Variable> theResultVars) {
		if (theQuery == null)
			throw new NullPointerException();

		if (theResultVars == null)
			throw new NullPointerException();

		return store.query(theQuery, theResultVars);
	}

	public long size() {
		return store.sizeABox();
	}
	
	public void clear() {
		store.clearABox();
	}
}
