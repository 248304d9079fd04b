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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes tbox schemas to the backend database.
 * <p>
 * <em>Implementation details:</em> Named tbox entities (concepts, object
 * roles, data roles, and annotation roles) each get a unique integral id from
 * a common namespace. The id, type, auxiliary flag, frequency and name of each
 * named entity are stored in the tbox_name table. Inclusion axioms are stored
 * by these ids in the tbox_concept_inclusion, tbox_object_role_inclusion and
 * tbox_data_role_inclusion tables.
 * </p>
 */
public class TBoxWriter {

	private StoreBase store;

	private Connection connection;

	private StatisticsHandler statistics;

	private StoreConnection storeConnection;

	// store the maps for quick access.
	private Map<DLLDataRole, Integer> dataRoleIds;

	public static final Log log = LogFactory.getLog(TBoxWriter.class);

	public TBoxWriter(StoreConnection storeConnection, Store store) {
		this.storeConnection = storeConnection;
		this.store = (StoreBase) store;
		// The writer works on this same StoreBase's maps, so the store must be a StoreBase or the
		// cast fails. setId calls during a write fill the store's maps directly.
		this.connection = storeConnection.getSQLConnection();
		// This keeps a reference to the store's own map rather than a copy. StoreBase.clearTBox
		// empties its maps in place, so the reference stays valid across clears.
		this.dataRoleIds = this.store.getDataRoleIds();
	}

	/**
	 * Writes the tbox to the store within a single transaction.
	 */
	public void write(final DLLTBox tbox) {
		if (tbox == null) throw new NullPointerException();
		// The tbox is prepared before its statistics handler and entity sets are read below.
		tbox.prepare();

		// get the tbox's statistics handler which knows about the selectivity of the
		// named entities.
		this.statistics = tbox.getStatisticsHandler();

		try {
			// Auto-commit is restored in the finally block whether the write commits or rolls
			// back.
			final boolean prevAutoCommit = connection.getAutoCommit();
			try {
				// Names and inclusions are written in one transaction, so a failure in either
				// leaves neither table partly written.
				connection.setAutoCommit(false);
				storeNamedEntities(tbox);
				storeInclusionAxioms(tbox);
				connection.commit();
			}
			catch(final SQLException e) {
				// Rollback affects only the database; ids already placed in the store's maps by
				// setId stay there.
				connection.rollback();
				throw new RuntimeException(e);
			}
			catch(final RuntimeException e) {
				connection.rollback();
				throw e;
			}
			finally {
				connection.setAutoCommit(prevAutoCommit);
			}
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills up the tbox_name table with the named TBox entities (concepts roles etc..)
	 * of the <code>tbox</code> passed as a parameter.
	 * <p>
	 * <em>Implementation details:</em> Each named TBox entity is assigned a
	 * unique integral id stored in <code>i</code> from a common name space.
	 * </p>
	 *
	 * @throws SQLException
	 */
	private void storeNamedEntities(final DLLTBox tbox) throws SQLException {
		// Ids start at 1 and keep counting across all four kinds, so each id is unique in one
		// shared namespace. The reader relies on this when it tries the atomic, object role and
		// data role maps in turn. Because no entity gets 0, a negated id always means an inverse
		// role. Example: 3 atomics and 2 object roles give atomics 1 to 3 and object roles 4 and
		// 5, and the data roles start at 6.
		int i = 1;

		final String sql = "INSERT INTO tbox_name (id, type, auxiliary, frequency, name) VALUES (?,?,?,?,?)";
		final PreparedStatement nameStmt = storeConnection.prepareStatement(sql);

		for (final DLLAtomic atomic: tbox.getAtomics()){
			final Integer I = i++;
			// The selectivity is written to the frequency column, which the reader loads back into
			// the statistics handler.
			storeAtomic(atomic,I,nameStmt, statistics.selectivity(atomic));
		}

		for (final DLLBasicObjectRole objectRole: tbox.getObjectRoles()){
			final Integer I = i++;
			storeObjectRole(objectRole, I, nameStmt, statistics.selectivity(objectRole));
		}

		for (final DLLDataRole dataRole: tbox.getDataRoles()){
			final Integer I = i++;
			storeDataRole(dataRole, I, nameStmt, statistics.selectivity(dataRole));
		}

		for (final DLLAnnotationRoleBase annotationRole: tbox.getBasicAnnotationRoles()){
			final Integer I = i++;
			storeBasicAnnotationRole(annotationRole, I, nameStmt, statistics.selectivity(annotationRole));
		}

		// One statement is reused for every row; each helper overwrites all five parameters.
		nameStmt.close();
	}

	/**
	 * Fill up the inclusion tables with axioms from the tbox
	 */
	private void storeInclusionAxioms(final DLLTBox tbox) throws SQLException {

		// This runs after storeNamedEntities, because the converter resolves entities through ids
		// that setId put in the store there.
		final InclusionIdConverter converter = new InclusionIdConverter(store);
		/*
		 * The i-s for primitive concepts, object/data roles in the tbox name table
		 * match the ids that should be used in the inclusion tables.
		 */

		String sql =
				"INSERT INTO tbox_concept_inclusion "+
						"(sub,super,positive) "+
						"VALUES (?,?,?)";
		// Positive and negative concept inclusions share one table and differ only in the positive
		// column.
		PreparedStatement stmt = storeConnection.prepareStatement(sql);

		for(final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> entry : tbox.getPositiveInclusions().entrySet()){
			storePositiveInclusion(entry,converter,stmt);
		}

		for(final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> entry : tbox.getNegativeInclusions().entrySet()){
			storeNegativeInclusion(entry,tbox,converter,stmt);
		}
		stmt.close();

		sql =
				"INSERT INTO tbox_object_role_inclusion "+
						"(sub,super) VALUES (?,?)";
		stmt = storeConnection.prepareStatement(sql);

		for(final Map.Entry<DLLBasicObjectRole, Set<DLLObjectRole>> entry : tbox.getObjectRoleInclusions().entrySet()){
			storeObjectRoleInclusion(entry,converter,stmt);
		}
		stmt.close();

		sql =
				"INSERT INTO tbox_data_role_inclusion "+
						"(sub,super) VALUES (?,?)";
		stmt = storeConnection.prepareStatement(sql);

		for(final Map.Entry<DLLDataRole, Set<DLLDataRole>> entry : tbox.getDataRoleInclusions().entrySet()){
			storeDataRoleInclusion(entry,converter,stmt);
		}
		stmt.close();
	}



	// helper routines.

	private void storeAtomic(final DLLAtomic atomic, final Integer id,
			final PreparedStatement stmt, final Integer selectivity) throws SQLException {
		final String name = atomic.getName();
		// The id enters the store's maps before the insert runs, so it remains mapped even if the
		// insert fails.
		store.setId(atomic, id);
		stmt.setInt(1, id);
		stmt.setShort(2, StoreBase.CLASS_TYPE);
		stmt.setBoolean(3, false);
		stmt.setInt(4, selectivity);
		stmt.setString(5,name);
		try {
			final int count = stmt.executeUpdate();
			// Exactly one inserted row is expected for each named entity.
			if (count != 1) throw new RuntimeException();
		}
		catch(final SQLException e) {
			log.error("Unable to add atomic: " + atomic, e);
			throw e;
		}

	}

	/**
	 * Save the role in <code>objectRole</code> with
	 * <code>id</code> in the tbox_name table.
	 */
	private void storeObjectRole(final DLLBasicObjectRole objectRole, final Integer id,
			final PreparedStatement stmt, final Integer selectivity) throws SQLException{
		final String name = objectRole.getName();
		store.setId(objectRole,id);
		stmt.setInt(1, id);
		stmt.setShort(2, StoreBase.OBJECT_ROLE_TYPE);
		// Only object roles store a real auxiliary flag; TBoxReader passes it back to
		// TermFactory.objectRole.
		stmt.setBoolean(3,objectRole.isAuxiliary());
		stmt.setInt(4, selectivity);
		stmt.setString(5, name);
		try {
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
		catch(final SQLException e) {
			log.error("Unable to add object role: " + objectRole, e);
			throw e;
		}
	}

	/**
	 * Save the data role in <code>dataRole</code> with
	 * <code>id</code> in the tbox_name table.
	 */
	private void storeDataRole(final DLLDataRole dataRole, final Integer id,
			final PreparedStatement stmt, final Integer selectivity) throws SQLException {
		final String name = dataRole.getName();
		store.setId(dataRole,id);
		stmt.setInt(1, id);
		stmt.setShort(2,StoreBase.DATA_ROLE_TYPE);
		stmt.setBoolean(3,false);
		stmt.setInt(4, selectivity);
		stmt.setString(5,name);
		try {
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
		catch(final SQLException e) {
			log.error("Unable to add data role: " + dataRole, e);
			throw e;
		}
	}

	/**
	 * Save the annotation role in <code>annotationRole</code> with
	 * <code>id</code> in the tbox_name table.
	 */
	private void storeBasicAnnotationRole(final DLLAnnotationRoleBase annotationRole, final Integer id,
			final PreparedStatement stmt, final Integer selectivity) throws SQLException {
		final String name = annotationRole.getName();
		store.setId(annotationRole,id);
		stmt.setInt(1, id);
		stmt.setShort(2, StoreBase.ANNOTATION_ROLE_TYPE);
		stmt.setBoolean(3,false);
		stmt.setInt(4, selectivity);
		stmt.setString(5,name);
		try {
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
		catch(final SQLException e) {
			log.error("Unable to add annotation role: " + annotationRole,e);
			throw e;
		}
	}

	private void storePositiveInclusion(final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> entry,
			final InclusionIdConverter converter, final PreparedStatement stmt) throws SQLException {
		final DLLBasicConcept lftC = entry.getKey();
		// The converter produces the signed ids that StoreBase.getConceptFromInclusionId decodes
		// on reading.
		final int lftId = converter.getId(lftC);
		for(final DLLBasicConcept rgtC: entry.getValue()){
			final int rgtId = converter.getId(rgtC);
			stmt.setInt(1, lftId);
			stmt.setInt(2, rgtId);
			stmt.setBoolean(3, true);
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
	}

	private void storeNegativeInclusion(final Map.Entry<DLLBasicConcept, Set<DLLBasicConcept>> entry, final DLLTBox tbox,
			final InclusionIdConverter converter, final PreparedStatement stmt) throws SQLException {
		final DLLBasicConcept lftC = entry.getKey();
		final int lftId = converter.getId(lftC);
		for(final DLLBasicConcept rgtC: entry.getValue()){
			// The closure may make lft disjoint from a concept it is included in. That row would
			// repeat the key (sub, super) of the positive one; the reader's prepare derives it again.
			if (tbox.getPositiveInclusions(lftC).contains(rgtC)) continue;
			final int rgtId = converter.getId(rgtC);
			stmt.setInt(1, lftId);
			stmt.setInt(2, rgtId);
			// The super concept is stored un-negated with positive false; TBoxReader reads the row
			// back as sub included in the negation of super.
			stmt.setBoolean(3, false);
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
	}

	private void storeObjectRoleInclusion(final Map.Entry<DLLBasicObjectRole, Set<DLLObjectRole>> entry,
			final InclusionIdConverter converter, final PreparedStatement stmt) throws SQLException {
		final DLLBasicObjectRole lftR = entry.getKey();
		final int lftId = converter.getId(lftR);
		for(final DLLObjectRole rgtC: entry.getValue()){
			// The key is a basic role, but the super role may be an inverse, which the converter
			// encodes as a negated id.
			final int rgtId = converter.getId(rgtC);
			stmt.setInt(1, lftId);
			stmt.setInt(2, rgtId);
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
	}

	private void storeDataRoleInclusion(final Map.Entry<DLLDataRole, Set<DLLDataRole>> entry,
			final InclusionIdConverter converter, final PreparedStatement stmt) throws SQLException {
		final DLLDataRole lftA = entry.getKey();
		// Data roles have no inverses, so their plain ids are used. A role that never received an
		// id fails here with a NullPointerException on unboxing.
		final int lftId = dataRoleIds.get(lftA).intValue();
		for(final DLLDataRole rgtA: entry.getValue()){
			final int rgtId = dataRoleIds.get(rgtA).intValue();
			stmt.setInt(1, lftId);
			stmt.setInt(2, rgtId);
			final int count = stmt.executeUpdate();
			if (count != 1) throw new RuntimeException();
		}
	}

}
