/*
 * Builds and tears down the tables that hold facts about individuals: class memberships, object
 * and data role values, annotations, and individual_name, which pairs each id with a name. Every
 * statement goes through the shared StoreConnection, either as SQL text or as a named helper.
 * create relies on the layout made by createABoxRelations and then layers keys and indexes on top
 * of it. dropKeys and dropIndexes undo addKeys and addIndexes by name. Many foreign keys point
 * into tbox_name, so the TBox tables and their keys must exist before create runs, and these
 * tables must be dropped before tbox_name is.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormatterABox extends FormatterBase {

    /**
     * Static, so a subclass that declares its own log field hides this one instead of replacing
     * it; code inherited from this class keeps logging under this class.
     */
    public static final Log log = LogFactory.getLog(FormatterABox.class);

    public FormatterABox(StoreConnection storeConnection) {
        super(storeConnection);
    }

    /**
     * The five tables that reference individual_name are dropped first, so no foreign key still
     * points at individual_name when it is dropped.
     */
    public void drop() {
        log.debug("Drop ABox relations");
        storeConnection.dropIfExists("concept_assertion");
        storeConnection.dropIfExists("data_role_assertion");
        storeConnection.dropIfExists("object_role_assertion");
	    storeConnection.dropIfExists("annotation_to_resource");
	    storeConnection.dropIfExists("annotation_to_literal");
        storeConnection.dropIfExists("individual_name");
    }

    /**
     * The order is fixed. Tables must exist before keys can be added, and the foreign keys in
     * addKeys need tbox_name to already hold the primary key that FormatterTBox.create adds.
     */
    public void create() {
        log.debug("Create ABox relations");
        storeConnection.createABoxRelations();
        addKeys();
        addIndexes();
    }

    public void addKeys() {
        log.debug("Add ABox keys");
		// This comes first because every later foreign key references individual_name (id), and
		// SQL requires a referenced column to be unique or a key.
		storeConnection.execute("ALTER TABLE individual_name ADD PRIMARY KEY (id)");

	    // Each (concept, individual) pair can be stored only once, so a repeated class membership
	    // for the same individual is rejected.
	    storeConnection.execute("ALTER TABLE concept_assertion ADD PRIMARY KEY (concept, individual)");
	    storeConnection.execute("ALTER TABLE concept_assertion ADD FOREIGN KEY (concept) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE concept_assertion ADD FOREIGN KEY (individual) REFERENCES individual_name (id)");

	    // Each (object_role, a, b) triple is stored at most once, and both a and b must be ids in
	    // individual_name.
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD PRIMARY KEY (object_role, a, b)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (object_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (b) REFERENCES individual_name (id)");

	    // A literal is identified by value, datatype and language together, so the same text with
	    // another datatype or language is a separate row. Primary key columns cannot be null, so a
	    // row without a language tag still needs a non-null language value.
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD PRIMARY KEY (data_role, individual, value, datatype, language)");
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD FOREIGN KEY (data_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD FOREIGN KEY (individual) REFERENCES individual_name (id)");

	    // Both ends reference individual_name, so an annotation can point only to a resource that
	    // has an individual id.
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD PRIMARY KEY (annotation_role, a, b)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (annotation_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (b) REFERENCES individual_name (id)");

	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD PRIMARY KEY (annotation_role, individual, value, datatype, language)");
	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD FOREIGN KEY (annotation_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD FOREIGN KEY (individual) REFERENCES individual_name (id)");
    }

    /**
     * Constraint names follow the defaults the database gives unnamed keys (table_pkey,
     * table_column_fkey), because addKeys names none of its constraints.
     */
    public void dropKeys() {
        log.debug("Drop ABox keys");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_pkey");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_annotation_role_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_individual_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_pkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_annotation_role_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_a_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_b_fkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_pkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_data_role_fkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_individual_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_pkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_object_role_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_a_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_b_fkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_pkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_concept_fkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_individual_fkey");
        // This is dropped last because the database will not drop a primary key while the
        // assertion tables still have foreign keys that depend on it.
        storeConnection.execute("ALTER TABLE individual_name DROP CONSTRAINT individual_name_pkey");
    }

    public void addIndexes() {
        log.debug("Add ABox indexes");
        // Being unique, this index lets a name map to at most one id. Inserting a second row with
        // the same name fails.
        storeConnection.execute("CREATE UNIQUE INDEX individual_name_name_idx ON individual_name (name)");
	    storeConnection.execute("CREATE INDEX concept_assertion_concept_idx ON concept_assertion (concept)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_role_idx ON object_role_assertion (object_role)");
	    // These composite indexes start with the individual column, which serves lookups of one
	    // individual's roles. The primary key starts with the role, which serves lookups by role.
	    storeConnection.execute("CREATE INDEX object_role_assertion_a_role_idx ON object_role_assertion (a, object_role)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_b_role_idx ON object_role_assertion (b, object_role)");
	    storeConnection.execute("CREATE INDEX data_role_assertion_role_idx ON data_role_assertion (data_role)");
	    storeConnection.execute("CREATE INDEX data_role_assertion_individual_role_idx ON data_role_assertion (individual, data_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_resource_a_role_idx ON annotation_to_resource (a, annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_resource_b_role_idx ON annotation_to_resource (b, annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_literal_role_idx ON annotation_to_literal (annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_literal_individual_role_idx ON annotation_to_literal (individual, annotation_role)");
    }

    /**
     * Each name must match addIndexes exactly. A plain DROP INDEX without IF EXISTS is an SQL
     * error when the index is missing.
     */
    public void dropIndexes() {
        log.debug("Drop ABox indexes");
        storeConnection.execute("DROP INDEX annotation_to_literal_role_idx");
        storeConnection.execute("DROP INDEX annotation_to_literal_individual_role_idx");

	    storeConnection.execute("DROP INDEX annotation_to_resource_a_role_idx");
	    storeConnection.execute("DROP INDEX annotation_to_resource_b_role_idx");

	    storeConnection.execute("DROP INDEX data_role_assertion_role_idx");
	    storeConnection.execute("DROP INDEX data_role_assertion_individual_role_idx");

        storeConnection.execute("DROP INDEX object_role_assertion_role_idx");
        storeConnection.execute("DROP INDEX object_role_assertion_a_role_idx");
	    storeConnection.execute("DROP INDEX object_role_assertion_b_role_idx");

        storeConnection.execute("DROP INDEX concept_assertion_concept_idx");

	    storeConnection.execute("DROP INDEX individual_name_name_idx");
    }

}
