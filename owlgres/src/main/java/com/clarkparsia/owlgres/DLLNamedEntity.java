/*
 * Common type for named terms: a name plus dispatch to DLLNamedEntityVisitor.
 */
package com.clarkparsia.owlgres;

public interface DLLNamedEntity {
	void accept(DLLNamedEntityVisitor v);
	String getName();
}
