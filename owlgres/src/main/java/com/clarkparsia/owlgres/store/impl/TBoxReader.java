/*
 * Rebuilds a tbox from the database by running four queries in a fixed order, then returns it to
 * the caller. The tbox_name rows come first: each one is registered in the store's id maps through
 * setId, added to the new tbox, and given its frequency as a statistic. Only after that are the
 * three inclusion tables read, because their rows hold ids that are decoded back into concepts and
 * roles through those same store maps. The finished tbox is prepared before it is returned.
 */
package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.tbox.StatisticsHandler;
import com.clarkparsia.owlgres.util.TermFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads tbox schemas from the backend database.
 */
public class TBoxReader {

	private StoreBase store;

	private StoreConnection storeConnection;

	public TBoxReader(StoreConnection storeConnection, Store store) {
		this.storeConnection = storeConnection;
		// The cast requires a StoreBase and fails with ClassCastException for any other Store,
		// because setId and the inclusion-id decoders exist only there.
		this.store = (StoreBase) store;
	}

	public DLLTBox read () {
		DLLTBox tbox = new DLLTBox();
		final StatisticsHandler statistics = tbox.getStatisticsHandler();
		try {
			// fill up the id maps by retrieving elements from the tbox_name table
			final String nameSql =
					"SELECT id, type, auxiliary, frequency, name "+
					"FROM tbox_name "+
					"ORDER BY id ASC";
			final PreparedStatement nameStmt = storeConnection.prepareStatement(nameSql);
			final ResultSet nameRset = nameStmt.executeQuery();
			// Each name row must be registered before any inclusion row is decoded, since the
			// decoding looks ids up in the maps filled here.
			while (nameRset.next()){
				final int id = nameRset.getInt(1);
				final short type = nameRset.getShort(2);
				final boolean auxiliary = nameRset.getBoolean(3);
				// The frequency column is recorded as the entity's statistic in the tbox's
				// StatisticsHandler.
				final Integer frequency = nameRset.getInt(4);
				final String name = nameRset.getString(5);
				switch(type) {
				case StoreBase.CLASS_TYPE: {
					final DLLAtomic atomic = TermFactory.atomic(name);
					store.setId(atomic, id);
					tbox.addAtomic(atomic);
					statistics.set(atomic, frequency);
					break;
				}
				case StoreBase.OBJECT_ROLE_TYPE: {
					// Object roles are the only entity type whose auxiliary column is used.
					final DLLBasicObjectRole objectRole = TermFactory.objectRole(name, auxiliary);
					store.setId(objectRole,id);
					tbox.addRole(objectRole);
					statistics.set(objectRole, frequency);
					break;
				}
				case StoreBase.DATA_ROLE_TYPE:{
					final DLLDataRole dataRole = TermFactory.dataRole(name);
					store.setId(dataRole,id);
					tbox.addRole(dataRole);
					statistics.set(dataRole, frequency);
					break;
				}
				case StoreBase.ANNOTATION_ROLE_TYPE: {
					final DLLAnnotationRoleBase annotationRole = TermFactory.annotationRole(name);
					store.setId(annotationRole, id);
					tbox.addRole(annotationRole);
					statistics.set(annotationRole, frequency);
					break;
				}
				// A type outside 1 to 4 aborts the whole read with an unchecked exception.
				default: throw new RuntimeException();
				}
			}
			nameStmt.close();

			// fill up positive and negative inclusions by retrieving elements from
			// the tbox_concept_inclusion table.
			String conceptSql =
					"SELECT sub, super, positive "+
							"FROM tbox_concept_inclusion";
			final PreparedStatement conceptStmt=storeConnection.prepareStatement(conceptSql);
			final ResultSet inclusionsRset = conceptStmt.executeQuery();
			while (inclusionsRset.next()){
				final int subId = inclusionsRset.getInt(1);
				final int supId = inclusionsRset.getInt(2);
				final boolean positive = inclusionsRset.getBoolean(3);

				// The sign of an id selects the form of the concept. If 5 is object role R, then 5
				// decodes to the existential of R and -5 to the existential of the inverse of R.
				// An id that maps to nothing throws.
				final DLLBasicConcept sub = store.getConceptFromInclusionId(subId);
				final DLLBasicConcept sup = store.getConceptFromInclusionId(supId);

				// A row with positive false stands for sub included in the negation of sup.
				if (positive) tbox.addInclusion(sub, sup);
				else tbox.addInclusion(sub, TermFactory.negationOf(sup));
			}
			conceptStmt.close();

			// fill up role inclusions by retrieving elements from the
			// tbox_object_role_inclusion table.
			String roleSql =
					"SELECT sub, super "+
							"FROM tbox_object_role_inclusion";
			PreparedStatement roleStmt = storeConnection.prepareStatement(roleSql);
			final ResultSet roleRset = roleStmt.executeQuery();
			while (roleRset.next()){
				final int subId = roleRset.getInt(1);
				final int supId = roleRset.getInt(2);
				// The sign works the same way here: -3 becomes the inverse of role 3. An id whose
				// absolute value has no object role throws NullPointerException.
				final DLLObjectRole sub = store.getObjectRoleFromInclusionId(subId);
				final DLLObjectRole sup = store.getObjectRoleFromInclusionId(supId);
				tbox.addInclusion(sub,sup);
			}
			roleStmt.close();

			// fill up data role inclusions by retrieving elements from the
			// tbox_data_role_inclusion table.
			String attrSql =
					"SELECT sub, super "+
							"FROM tbox_data_role_inclusion";
			final PreparedStatement attrStmt = storeConnection.prepareStatement(attrSql);
			final ResultSet attrRset = attrStmt.executeQuery();
			while(attrRset.next()){
				final int subId = attrRset.getInt(1);
				final int supId = attrRset.getInt(2);
				// Data role ids must be positive and already registered, or the lookup fails.
				final DLLDataRole sub = store.getDataRoleFromInclusionId(subId);
				final DLLDataRole sup = store.getDataRoleFromInclusionId(supId);
				tbox.addInclusion(sub,sup);
			}
			attrStmt.close();
		} catch (final SQLException e) {
			// SQL failures reach callers as an unchecked RuntimeException that wraps the cause.
			throw new RuntimeException( e);
		}

		// Runs only after every name and inclusion has been added.
		tbox.prepare();
		return tbox;
	}
}
