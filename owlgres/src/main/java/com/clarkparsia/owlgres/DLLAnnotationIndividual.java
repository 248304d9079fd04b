/*
 * Wraps an individual's name as a query annotation value. It can turn that name into an individual
 * term and hands itself to the annotation visitor.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;
import com.clarkparsia.owlgres.util.TermFactory;

public class DLLAnnotationIndividual
	extends
		DLLAnnotation {
		
	private String name;

	public DLLAnnotationIndividual(final String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	/**
	 * Asks TermFactory for the term on each call; no term is kept in this object.
	 */
	public DLLIndividual getIndividual() {
		return TermFactory.individual(name);
	}
	
	public String toString() {
		return getName();
	}

	public void accept(final QueryAnnotationVisitor v) {
		v.visit(this);
	}

}
