package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.QueryLiteralVisitor;

/**
 * Untyped literal whose identity is its value alone; the base of plain and typed literals.
 */
public class DLLLiteral
	implements
		QueryLiteral {

	private String value;

	public DLLLiteral(final String value) {
		// equals and hashCode dereference value, so it must not be null.
		if (value == null) {
			throw new NullPointerException();
		}
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public boolean isPlain() {
		return false;
	}

	public boolean isTyped() {
		return false;
	}

	public void accept(final QueryLiteralVisitor v) {
		v.visit(this);
	}

	/**
	 * Only another untyped literal can be equal; the subclasses compare their tag or type too.
	 */
	public boolean equals(final Object obj) {
		// Exact class equality, not instanceof, keeps equals symmetric. A plain or typed literal
		// with the same value is never equal to an untyped one, in either direction.
		if (obj != null && obj.getClass().equals(DLLLiteral.class)) {
			return value.equals(((DLLLiteral) obj).getValue());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
