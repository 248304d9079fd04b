package com.clarkparsia.owlgres.store.connection;

/**
 * <p>
 * StoreConnectionSameAs introduces methods which add same-individual
 * assertions and assertions with canonical ids.
 * </p>
 *
 */
public interface StoreConnectionSameAs extends StoreConnection {
	
	/**
	 * Records that two individuals are the same. The overloads below also store canonical ids,
	 * which SQLQueryBuilderSameAs joins on through the canonical_* columns.
	 */
	public int addSameIndividualAssertion(Integer individualId, Integer otherIndividualId);
	
	/**
	 * Add an assertion of the form A(a), with canonical_id
	 */
	public int addConceptAssertion(Integer individualId, Integer conceptId, Integer canonicalId);
	
	
	/**
	 * Add an assertion of the form P(s, o), with canonical_ids
	 */
	public int addObjectRoleAssertion(Integer subjectId, Integer roleId,
			Integer objectId, Integer subjectCanonicalId, Integer objectCanonicalId);

	/**
	 * Add an assertion of the form P(s,l), with a canonical_id
	 */
	public int addDataRoleAssertion(Integer subjectId, Integer roleId, Integer subjectCanonicalId,
			String value, String datatype, String language);
	
}
