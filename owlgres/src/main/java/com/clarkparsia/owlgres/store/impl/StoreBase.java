package com.clarkparsia.owlgres.store.impl;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.abox.DLLABox;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFormatter;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The base skeleton implementation of <code>Store</code>.
 */
public abstract class StoreBase implements Store {


	// back end database connection and formatter
	protected StoreConnection storeConnection;
	protected StoreFormatter storeFormatter;

	// tbox handlers
	protected TBoxReader tboxReader;
	protected TBoxWriter tboxWriter;

	// knowledge base
	protected DLLKB kb;

	// mappings of primitive concepts and data/object/annotation roles to ids and vice versa
	protected Map<DLLAtomic, Integer> atomicIds;
	/**
	 * Each map here is paired with its reverse map below; setId keeps both directions in step and
	 * clearTBox empties both.
	 */
	protected Map<DLLDataRole, Integer> dataRoleIds;
	protected Map<DLLBasicObjectRole, Integer> objectRoleIds;
	protected Map<DLLAnnotationRoleBase, Integer> annotationRoleIds;
	protected Map<Integer, DLLAtomic> idAtomics;
	protected Map<Integer, DLLDataRole> idDataRoles;
	protected Map<Integer, DLLBasicObjectRole> idObjectRoles;
	protected Map<Integer, DLLAnnotationRoleBase> idAnnotationRoles;

	/**
	 * A map from individuals to unique integral ids. A weak hash map is used so
	 * elements with keys that become no longer strongly reachable will be
	 * discarded from the map.
	 */
	private WeakHashMap<DLLIndividual,Integer> individualIds;

	// helper class to manage performing additions to the abox
	private ABoxAdditionProcessor additionProcessor;


	// types of named entities in the tbox
	public static final short CLASS_TYPE = 1;
	/**
	 * These codes are stored in the type column of tbox_name and decoded by TBoxReader, so
	 * changing them breaks reading of existing stores.
	 */
	public static final short OBJECT_ROLE_TYPE = 2;
	public static final short DATA_ROLE_TYPE = 3;
	public static final short ANNOTATION_ROLE_TYPE = 4;


	/**
	 * Constructor for <code>Store</code> implementations to specify a
	 * <code>StoreConnection</code> to a back-end database.
	 */
	public StoreBase(final StoreConnection storeConnection) {
		// set instance variables by using the passed in StoreConnection 
		this.storeConnection = storeConnection;
		// The formatter and the addition processor come from the connection, so a null connection
		// fails here with a NullPointerException.
		this.storeFormatter = storeConnection.getStoreFormatter();
		this.additionProcessor = storeConnection.getABoxAdditionProcessor();

		// initialize id mappings
		this.idAtomics = new HashMap<Integer, DLLAtomic>();
		this.idDataRoles = new HashMap<Integer, DLLDataRole>();
		this.idObjectRoles = new HashMap<Integer, DLLBasicObjectRole>();
		this.idAnnotationRoles = new HashMap<Integer, DLLAnnotationRoleBase>();
		this.atomicIds = new HashMap<DLLAtomic, Integer>();
		this.dataRoleIds = new HashMap<DLLDataRole, Integer>();
		this.objectRoleIds = new HashMap<DLLBasicObjectRole, Integer>();
		this.individualIds = new WeakHashMap<DLLIndividual, Integer>();
		this.annotationRoleIds = new HashMap<DLLAnnotationRoleBase, Integer>();

		// initialize tbox handlers
		this.tboxReader = new TBoxReader(storeConnection,this);
		this.tboxWriter = new TBoxWriter(storeConnection,this);

		// initialize empty knowledge base
		this.kb = new DLLKB(this);
	}

	/**
	 * Constructs a StoreBase with a specified <code>StoreConnection</code> and
	 * sets the given tbox as the knowledge base's tbox without writing it to
	 * the backend database.
	 */
	public StoreBase(final StoreConnection storeConnection, final DLLTBox tbox) {
		this(storeConnection);
		// The id maps stay empty here, so the inclusion-id lookups resolve nothing until read,
		// load or write fills them.
		kb.setTBox(tbox);
	}

	public void load(final DLLTBox tbox) {
		// The writer assigns ids through setId before the tbox is handed to the knowledge base.
		tboxWriter.write(tbox);
		kb.setTBox(tbox);
	}

	public void read() {
		kb.setTBox(tboxReader.read());
	}

	public void updateStatistics() {
		storeConnection.updateStatistics(this);
	}

	public void format() {
		storeFormatter.format();
		// the id cache and maps are left as empty as the new tables
		clear();
	}

	public DLLKB getKB() {
		return kb;
	}

	public DLLTBox getTBox() {
		return kb.getTBox();
	}

	public DLLABox getABox() {
		return kb.getABox();
	}

	public void addAssertion(final DLLABoxAssertion assertion) {
		// A null assertion is rejected here because a singleton collection would accept it.
		if (assertion == null) throw new NullPointerException();
		addAssertions(Collections.singleton(assertion));
	}

	public void addAssertions(final Collection<? extends DLLABoxAssertion> assertions) {
		if (assertions == null) throw new NullPointerException();
		// Assertions are added one at a time, so a failure midway leaves the earlier ones added.
		for (final DLLABoxAssertion assertion :assertions){
			additionProcessor.add(assertion, this);
		}
	}

	public QueryResultSet query(final Query query, final Collection<Variable> resultVars) {
		return storeConnection.query(query, resultVars, this);
	}

	public StoreConnection getStoreConnection() {
		return storeConnection;
	}

	public StoreFormatter getStoreFormatter() {
		return storeFormatter;
	}

	public ABoxAdditionProcessor getAdditionProcessor() {
		return additionProcessor;
	}

	public TBoxReader getTBoxReader() {
		return this.tboxReader;
	}

	public TBoxWriter getTBoxWriter() {
		return this.tboxWriter;
	}

	public void clear() {
		clearABox();
		clearTBox();
	}

	public void clearTBox() {
		// The maps are cleared in place rather than replaced, which keeps references held by
		// TBoxWriter valid.
		this.idAtomics.clear();
		this.idDataRoles.clear();
		this.idObjectRoles.clear();
		this.idAnnotationRoles.clear();
		this.atomicIds.clear();
		this.dataRoleIds.clear();
		this.objectRoleIds.clear();
		this.annotationRoleIds.clear();
		storeConnection.clearTBox();
	}

	public void clearABox() {
		// Individual ids belong to the abox and are dropped together with it.
		individualIds.clear();
		storeConnection.clearABox();
	}

	public long sizeABox() {
		return storeConnection.sizeABox();
	}

	public void close() {
		storeConnection.close();
	}

	/**
	 * Writes the tbox to the store and sets it as the knowledge base's tbox.
	 */
	public void write(final DLLTBox tbox) {
		tboxWriter.write(tbox);
		kb.setTBox(tbox);
	}

	public Map<Integer, DLLAtomic> getIdAtomics(){
		return this.idAtomics;
	}

	public Map<Integer, DLLDataRole> getIdDataRoles(){
		return this.idDataRoles;
	}

	public Map<Integer, DLLBasicObjectRole> getIdObjectRoles(){
		return this.idObjectRoles;
	}

	public Map<Integer, DLLAnnotationRoleBase> getIdBasicAnnotationRoles(){
		return this.idAnnotationRoles;
	}

	public Map<DLLAtomic, Integer> getAtomicIds(){
		return this.atomicIds;
	}

	public Map<DLLDataRole, Integer> getDataRoleIds(){
		return this.dataRoleIds;
	}

	public Map<DLLBasicObjectRole, Integer> getObjectRoleIds(){
		return this.objectRoleIds;
	}

	public Map<DLLAnnotationRoleBase, Integer> getAnnotationRoleIds(){
		return this.annotationRoleIds;
	}

	public WeakHashMap<DLLIndividual, Integer> getIndividualIds(){
		return this.individualIds;
	}

	public DLLBasicConcept getConceptFromInclusionId(final int id){

		// The sign of the id encodes inversion. For an object role with id 7, 7 decodes to an
		// existential over the role and -7 to an existential over its inverse. Atomics and data
		// roles must be positive, and an id that maps to nothing, such as 0, throws.
		final boolean negative = id < 0;

		// Negating Integer.MIN_VALUE overflows and stays negative, so that id matches no map and
		// ends in the final throw.
		final int abs = (negative ? -id : id);

		// first see if its an atomic concept
		final DLLAtomic atomic = idAtomics.get(abs);
		if (atomic != null){
			if (negative) throw new RuntimeException( "Negated atomic in inclusion relation unexpected");
			return atomic;
		}

		// next try to interpret the id as an object role
		final DLLBasicObjectRole objectRole = idObjectRoles.get(abs);
		if (objectRole != null)
			return (negative ?
					TermFactory.existential( TermFactory.inverseOf(objectRole)) :
						TermFactory.existential(objectRole));


		// finally see if its a data role
		final DLLDataRole dataRole = idDataRoles.get(abs);
		if (dataRole != null){
			if (negative) throw new RuntimeException( "Negated data role in inclusion relation unexpected");
			return TermFactory.existential(dataRole);
		}

		// the id did not map to anything!
		throw new RuntimeException();
	}

	public DLLDataRole getDataRoleFromInclusionId(final int id) {
		// The assertion is checked only when assertions are enabled; otherwise a non-positive id
		// misses the map and a NullPointerException is thrown.
		assert id > 0 : "Non-positive data role id unexpected";
		final DLLDataRole dataRole = idDataRoles.get(id);
		if (dataRole == null) throw new NullPointerException();
		return dataRole;
	}

	public DLLObjectRole getObjectRoleFromInclusionId(final int id){
		final boolean negative = id < 0;
		// Same sign rule as for concepts: a negative id returns the inverse of the role.
		final DLLBasicObjectRole objectRole = idObjectRoles.get(negative? -id : id);
		if (objectRole == null) throw new NullPointerException();
		return (negative ? TermFactory.inverseOf(objectRole) : objectRole);
	}

	public void setId(final DLLAtomic atomic, final int id){
		idAtomics.put(id, atomic);
		atomicIds.put(atomic, id);
	}

	public void setId(final DLLBasicObjectRole objectRole, final int id){
		idObjectRoles.put(id, objectRole);
		objectRoleIds.put(objectRole, id);
	}

	public void setId(final DLLDataRole dataRole, final int id){
		idDataRoles.put(id, dataRole);
		dataRoleIds.put(dataRole, id);
	}

	public void setId(final DLLAnnotationRoleBase annotationRole, final int id){
		idAnnotationRoles.put(id, annotationRole);
		annotationRoleIds.put(annotationRole, id);
	}

}
