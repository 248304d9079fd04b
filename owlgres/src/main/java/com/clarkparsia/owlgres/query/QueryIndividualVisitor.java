/*
 * Visitor that tells a named individual from a variable in individual positions.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLIndividual;

public interface QueryIndividualVisitor {
	public void visit(DLLIndividual i);
	public void visit(Variable v);
}
