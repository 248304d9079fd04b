/*
 * Visitor with one case each for an annotation individual, an annotation literal and a variable.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;

public interface QueryAnnotationVisitor {
	public void visit(DLLAnnotationIndividual i);
	public void visit(DLLAnnotationLiteral l);
	public void visit(Variable v);
}
