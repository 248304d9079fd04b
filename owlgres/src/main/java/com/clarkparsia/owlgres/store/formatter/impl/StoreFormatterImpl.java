/*
 * Rebuilds the schema from scratch. The ABox tables are dropped before the TBox tables because
 * they reference tbox_name. The TBox is created first so that the ABox foreign keys have their
 * target.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;

public class StoreFormatterImpl implements StoreFormatter {

    private FormatterTBox formatterTBox;
    private FormatterABox formatterABox;

    public StoreFormatterImpl(StoreConnection storeConnection) {
        formatterTBox = new FormatterTBox(storeConnection);
        formatterABox = new FormatterABox(storeConnection);
    }

    public void format() {
        formatterABox.drop();
        formatterTBox.drop();

        formatterTBox.create();
        formatterABox.create();
    }
}
