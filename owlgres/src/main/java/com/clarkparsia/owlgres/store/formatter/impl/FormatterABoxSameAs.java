/*
 * A variant of the individual-fact tables in which each assertion stores both the individual as
 * asserted and a canonical individual, plus a same_as table of individual pairs. create is
 * inherited from FormatterABox, and its calls to addKeys and addIndexes dispatch to the overrides
 * here. Because create still calls the same storeConnection.createABoxRelations, that call must
 * produce the asserted_ and canonical_ columns and the same_as table, or the key statements here
 * fail on missing columns. The annotation tables keep the parent's column layout.
 */
package com.clarkparsia.owlgres.store.formatter.impl;

import com.clarkparsia.owlgres.store.connection.StoreConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormatterABoxSameAs extends FormatterABox {

    /**
     * Hides the parent's log. The overrides here log under this class, while super.drop logs under
     * FormatterABox.
     */
    public static final Log log = LogFactory.getLog(FormatterABoxSameAs.class);

    public FormatterABoxSameAs(StoreConnection storeConnection) {
        super(storeConnection);
    }

    /**
     * same_as is dropped before super.drop removes individual_name, which its foreign keys
     * reference. super.drop logs its own message as well, so the text appears twice under two
     * loggers.
     */
    @Override
    public void drop() {
        log.debug("Drop ABox relations");
        storeConnection.dropIfExists("same_as");
        super.drop();
    }

    @Override
    public void addKeys() {
        log.debug("Add ABox keys");
        storeConnection.execute("ALTER TABLE individual_name ADD PRIMARY KEY (id)");

	    // Only the asserted individual is part of the key, so several rows may share a canonical
	    // id. For example, concept C with asserted 5 and with asserted 7, both mapped to canonical
	    // 9, gives two distinct rows.
	    storeConnection.execute("ALTER TABLE concept_assertion ADD PRIMARY KEY (concept, asserted_individual)");
	    storeConnection.execute("ALTER TABLE concept_assertion ADD FOREIGN KEY (concept) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE concept_assertion ADD FOREIGN KEY (asserted_individual) REFERENCES individual_name (id)");
	    // The canonical id must itself be a row in individual_name, just as the asserted id must.
	    storeConnection.execute("ALTER TABLE concept_assertion ADD FOREIGN KEY (canonical_individual) REFERENCES individual_name( id) ");

	    // canonical_a and canonical_b are outside the key, so uniqueness is judged on the asserted
	    // pair alone; each end, asserted and canonical, still needs a matching individual_name id.
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD PRIMARY KEY (object_role, asserted_a, asserted_b)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (object_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (asserted_a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (asserted_b) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (canonical_a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE object_role_assertion ADD FOREIGN KEY (canonical_b) REFERENCES individual_name (id)");

	    // As with concept_assertion, the canonical individual is left out of the key, and the
	    // literal fields keep the parent's rule that language cannot be null.
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD PRIMARY KEY (data_role, asserted_individual, value, datatype, language)");
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD FOREIGN KEY (data_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD FOREIGN KEY (asserted_individual) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE data_role_assertion ADD FOREIGN KEY (canonical_individual) REFERENCES individual_name (id)");

	    // The annotation tables have no asserted/canonical split, so their keys repeat the
	    // parent's definitions.
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD PRIMARY KEY (annotation_role, a, b)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (annotation_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_resource ADD FOREIGN KEY (b) REFERENCES individual_name (id)");

	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD PRIMARY KEY (annotation_role, individual, value, datatype, language)");
	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD FOREIGN KEY (annotation_role) REFERENCES tbox_name (id)");
	    storeConnection.execute("ALTER TABLE annotation_to_literal ADD FOREIGN KEY (individual) REFERENCES individual_name (id)");

	    // Pairs are ordered, so (1,2) and (2,1) are different rows. Storing both directions is
	    // left to whoever fills the table.
	    storeConnection.execute("ALTER TABLE same_as ADD PRIMARY KEY (a,b)");
	    storeConnection.execute("ALTER TABLE same_as ADD FOREIGN KEY (a) REFERENCES individual_name (id)");
	    storeConnection.execute("ALTER TABLE same_as ADD FOREIGN KEY (b) REFERENCES individual_name (id)");

    }

    @Override
    public void dropKeys() {
        log.debug("Drop ABox keys");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_pkey");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_annotation_role_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_literal DROP CONSTRAINT annotation_to_literal_individual_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_pkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_annotation_role_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_a_fkey");
        storeConnection.execute("ALTER TABLE annotation_to_resource DROP CONSTRAINT annotation_to_resource_b_fkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_pkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_concept_fkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_asserted_individual_fkey");
        storeConnection.execute("ALTER TABLE concept_assertion DROP CONSTRAINT concept_assertion_canonical_individual_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_pkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_object_role_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_asserted_a_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_asserted_b_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_canonical_a_fkey");
        storeConnection.execute("ALTER TABLE object_role_assertion DROP CONSTRAINT object_role_assertion_canonical_b_fkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_pkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_data_role_fkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_asserted_individual_fkey");
        storeConnection.execute("ALTER TABLE data_role_assertion DROP CONSTRAINT data_role_assertion_canonical_individual_fkey");
        // same_as keys are dropped before individual_name_pkey, which their foreign keys reference.
        storeConnection.execute("ALTER TABLE same_as DROP CONSTRAINT same_as_pkey");
        storeConnection.execute("ALTER TABLE same_as DROP CONSTRAINT same_as_a_fkey");
        storeConnection.execute("ALTER TABLE same_as DROP CONSTRAINT same_as_b_fkey");
        storeConnection.execute("ALTER TABLE individual_name DROP CONSTRAINT individual_name_pkey");
    }

    @Override
    public void addIndexes() {
        log.debug("Add ABox indexes");
        storeConnection.execute("CREATE UNIQUE INDEX individual_name_name_idx ON individual_name (name)");
	    storeConnection.execute("CREATE INDEX concept_assertion_concept_idx ON concept_assertion (concept)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_role_idx ON object_role_assertion (object_role)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_asserted_a_role_idx ON object_role_assertion (asserted_a, object_role)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_asserted_b_role_idx ON object_role_assertion (asserted_b, object_role)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_canonical_a_role_idx ON object_role_assertion (canonical_a, object_role)");
	    storeConnection.execute("CREATE INDEX object_role_assertion_canonical_b_role_idx ON object_role_assertion(canonical_b, object_role)");
	    storeConnection.execute("CREATE INDEX data_role_assertion_role_idx ON data_role_assertion (data_role)");
	    storeConnection.execute("CREATE INDEX data_role_assertion_asserted_individual_role_idx ON data_role_assertion (asserted_individual, data_role)");
	    storeConnection.execute("CREATE INDEX data_role_assertion_canonical_individual_role_idx ON data_role_assertion (canonical_individual, data_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_resource_a_role_idx ON annotation_to_resource (a, annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_resource_b_role_idx ON annotation_to_resource (b, annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_literal_role_idx ON annotation_to_literal (annotation_role)");
	    storeConnection.execute("CREATE INDEX annotation_to_literal_individual_role_idx ON annotation_to_literal (individual, annotation_role)");
        storeConnection.execute("CREATE INDEX same_as_a_idx ON same_as (a)");
        // The (a,b) and (b,a) indexes let a lookup start from either member of a pair.
        storeConnection.execute("CREATE INDEX same_as_a_b_idx ON same_as (a,b)");
        storeConnection.execute("CREATE INDEX same_as_b_a_idx ON same_as (b,a)");
    }

    @Override
    public void dropIndexes() {
        log.debug("Drop ABox indexes");
        storeConnection.execute("DROP INDEX annotation_to_literal_role_idx");
        storeConnection.execute("DROP INDEX annotation_to_literal_individual_role_idx");

	    storeConnection.execute("DROP INDEX annotation_to_resource_a_role_idx");
	    storeConnection.execute("DROP INDEX annotation_to_resource_b_role_idx");

	    storeConnection.execute("DROP INDEX data_role_assertion_role_idx");
	    storeConnection.execute("DROP INDEX data_role_assertion_asserted_individual_role_idx");
	    storeConnection.execute("DROP INDEX data_role_assertion_canonical_individual_role_idx");

        storeConnection.execute("DROP INDEX object_role_assertion_role_idx");
        storeConnection.execute("DROP INDEX object_role_assertion_asserted_a_role_idx");
	    storeConnection.execute("DROP INDEX object_role_assertion_asserted_b_role_idx");
	    storeConnection.execute("DROP INDEX object_role_assertion_canonical_a_role_idx");
	    storeConnection.execute("DROP INDEX object_role_assertion_canonical_b_role_idx");

        storeConnection.execute("DROP INDEX concept_assertion_concept_idx");

	    storeConnection.execute("DROP INDEX individual_name_name_idx");
	    storeConnection.execute("DROP INDEX same_as_a_idx");
        storeConnection.execute("DROP INDEX same_as_a_b_idx");
        storeConnection.execute("DROP INDEX same_as_b_a_idx");
    }

}
