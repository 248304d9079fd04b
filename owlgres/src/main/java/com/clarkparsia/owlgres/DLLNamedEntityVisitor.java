/*
 * Visitor with one overload per named-entity kind. Implementers call back the overload for their
 * own type from accept, as DLLIndividual does.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;

public interface DLLNamedEntityVisitor {

	void visit(DLLAtomic v);
	void visit(DLLBasicObjectRole v);
	void visit(DLLDataRole v);
	void visit(DLLIndividual v);
	void visit(DLLAnnotationRoleBase v);
	
	
}
