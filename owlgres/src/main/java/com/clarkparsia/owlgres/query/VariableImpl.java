/*
 * Holds a query variable identified by an arbitrary non-null id and a distinguished flag. Two
 * variables are equal only when both the id and the flag match. The hash uses only the id, which
 * stays consistent with equals. The string form marks distinguished variables with "?" and the
 * others with "_?".
 */
package com.clarkparsia.owlgres.query;

/**
 * Basic implementation of Variable
 * 
 *
 */
public class VariableImpl implements Variable {
	private boolean distinguished;
	private Object id;
	
	public VariableImpl(Object id, boolean distinguished) {
		if (id == null)
			throw new NullPointerException();
		
		this.id = id;
		this.distinguished = distinguished;
	}
	
	public void accept(QueryIndividualVisitor v) {
		v.visit(this);
	}

	public void accept(QueryLiteralVisitor v) {
		v.visit(this);
	}
	
	public boolean isDistinguished() {
		return distinguished;
	}

	public VariableImpl copy() {
		// The copy's id is a new String built from toString of the original id.
		return new VariableImpl(new String(id.toString()), distinguished);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof VariableImpl) {
			VariableImpl other = (VariableImpl) obj;
			return id.equals(other.getId()) && distinguished == other.isDistinguished();
		}
		else
			return false;
	}
	public Object getId() {
		return id;
	}
	
	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return (distinguished ? "?" : "_?") + id.toString();
	}

	public void accept(QueryAnnotationVisitor v) {
		v.visit(this);
	}
}
