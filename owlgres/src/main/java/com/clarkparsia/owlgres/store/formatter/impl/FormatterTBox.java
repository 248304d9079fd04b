/*
 * Manages the tbox_name table and three inclusion tables of (sub, super) pairs through the shared
 * StoreConnection. create builds the tables via createTBoxRelations and then adds primary keys
 * only. No indexes are made, so both index methods do nothing.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormatterTBox extends FormatterBase {

    public static final Log log = LogFactory.getLog(FormatterTBox.class);

    public FormatterTBox(StoreConnection storeConnection) {
        super(storeConnection);
    }

    /**
     * tbox_name is dropped last. The ABox tables hold foreign keys into it, so the store
     * formatters drop them before calling this.
     */
    public void drop() {
        log.debug("Drop TBox relations");
        storeConnection.dropIfExists("tbox_concept_inclusion");
        storeConnection.dropIfExists("tbox_data_role_inclusion");
        storeConnection.dropIfExists("tbox_object_role_inclusion");
        storeConnection.dropIfExists("tbox_name");
    }

    public void create() {
        log.debug("Create TBox relations");
        storeConnection.createTBoxRelations();
        addKeys();
    }

    public void addKeys() {
        log.debug("Add TBox keys");
        // This must be a primary key before FormatterABox.addKeys adds foreign keys that reference
        // tbox_name (id).
        storeConnection.execute("ALTER TABLE tbox_name ADD PRIMARY KEY (id)");
        // Each sub/super pair can be stored only once per inclusion table.
        storeConnection.execute("ALTER TABLE tbox_concept_inclusion ADD PRIMARY KEY (sub, super)");
        storeConnection.execute("ALTER TABLE tbox_data_role_inclusion ADD PRIMARY KEY (sub, super)");
        storeConnection.execute("ALTER TABLE tbox_object_role_inclusion ADD PRIMARY KEY (sub, super)");
    }

    public void dropKeys() {
        log.debug("Drop TBox keys");
        storeConnection.execute("ALTER TABLE tbox_name DROP CONSTRAINT tbox_name_pkey");
        storeConnection.execute("ALTER TABLE tbox_concept_inclusion DROP CONSTRAINT tbox_concept_inclusion_pkey");
        storeConnection.execute("ALTER TABLE tbox_data_role_inclusion DROP CONSTRAINT tbox_data_role_inclusion_pkey");
        storeConnection.execute("ALTER TABLE tbox_object_role_inclusion DROP CONSTRAINT tbox_object_role_inclusion_pkey");
    }

    public void addIndexes() {
        // Nothing to do
    }

    public void dropIndexes() {
        // Nothing to do
    }

}
