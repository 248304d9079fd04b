/*
 * Holds a literal annotation both as its raw parts (value, datatype or language) and as a matching
 * literal term built through TermFactory. Each constructor fills only the parts it is given and
 * leaves the others null. toString renders the quoted value with a datatype URI or a language tag.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.Datatype;
import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;
import com.clarkparsia.owlgres.util.TermFactory;

public class DLLAnnotationLiteral
	extends
		DLLAnnotation {
		
	private String value;
	private Datatype datatype;
	private String language;
	
	private DLLLiteral literal;

	/**
	 * Only the value is taken from the literal, so datatype and language stay null here and
	 * toString prints just the quoted value.
	 */
	public DLLAnnotationLiteral(final DLLLiteral literal) {
		this.literal = literal;
		this.value = literal.getValue();
	}
	
	public DLLAnnotationLiteral(final String value) {
		this.value = value;
		literal = TermFactory.literal(value);
	}
	
	public DLLAnnotationLiteral(final String value, final Datatype datatype) {
		this.value = value;
		this.datatype = datatype;
		literal = TermFactory.literal(value, datatype);
	}
	
	/**
	 * Runs the value-only constructor first, then replaces the plain literal it built with a
	 * language-tagged one.
	 */
	public DLLAnnotationLiteral(final String value, final String language) {
		this(value);
		this.language = language;
		literal = TermFactory.literal(value, language);
	}
	
	public String getValue() {
		return value;
	}
	
	public Datatype getDatatype() {
		return datatype;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public DLLLiteral getLiteral() {
		return literal;
	}
	
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		buf.append("\"" + value + "\"");
		// Datatype wins over language. For example, value abc with language en prints as "abc"@en,
		// and with neither it prints as "abc".
		if (datatype != null) {
			buf.append("^^<" + datatype.getURI().toASCIIString() + ">");
		} else if (language != null) {
			buf.append("@" + language);
		}
		return buf.toString();
	}

	public void accept(final QueryAnnotationVisitor v) {
		v.visit(this);
	}
	
	
}
