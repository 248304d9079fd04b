/*
 * Holds the StoreConnection shared by the TBox and ABox formatters; subclasses run every statement
 * through it.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.formatter.Formatter;

public abstract class FormatterBase implements Formatter {

    protected StoreConnection storeConnection;

    public FormatterBase (StoreConnection storeConnection) {
        this.storeConnection = storeConnection;
    }
}
