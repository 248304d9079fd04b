package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;

/**
 * Uses the same rebuild order as StoreFormatterImpl but with FormatterABoxSameAs. The field is
 * typed as FormatterABox, and its calls dispatch to the same_as overrides.
 */
public class StoreFormatterImplSameAs implements StoreFormatter {

    private FormatterTBox formatterTBox;
    private FormatterABox formatterABox;

    public StoreFormatterImplSameAs(StoreConnection storeConnection) {
        formatterTBox = new FormatterTBox(storeConnection);
        formatterABox = new FormatterABoxSameAs(storeConnection);
    }

    public void format() {
        formatterABox.drop();
        formatterTBox.drop();

        formatterTBox.create();
        formatterABox.create();
    }

}
