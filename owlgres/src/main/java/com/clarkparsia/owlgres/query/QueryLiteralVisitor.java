/*
 * Visitor with one visit method for each form a query literal can take: a general literal, a plain
 * literal, a typed literal, or a variable.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;

public interface QueryLiteralVisitor {
	public void visit(DLLLiteral l);
	public void visit(DLLPlainLiteral l);
	public void visit(DLLTypedLiteral l);
	public void visit(Variable v);
}
