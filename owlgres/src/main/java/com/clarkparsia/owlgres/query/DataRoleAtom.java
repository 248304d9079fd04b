/*
 * Immutable atom linking a query individual to a literal value through a data role. All three
 * parts are rejected when null, so the later methods can dereference them freely. copy builds a
 * new atom around the same role, individual and value objects.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.role.DLLDataRole;

//--------------------------------------------------------------------------------
//
//DataRoleAtom represents a data role applied to a literal such as: 
//grade("Algebra",“A”) which indicates the value of the grade property for the 
//Algebra entity is “A”
//
//--------------------------------------------------------------------------------

public class DataRoleAtom implements QueryAtom {
	
	private DLLDataRole     r;
	private QueryIndividual i;
	private QueryLiteral    v;

	public DataRoleAtom(DLLDataRole r, QueryIndividual i, QueryLiteral v) {
		if (r == null) {
			throw new NullPointerException();
		}
		if (i == null) {
			throw new NullPointerException();
		}
		if (v == null) {
			throw new NullPointerException();
		}
		this.r = r;
		this.i = i;
		this.v = v;
	}
		
	public DataRoleAtom copy() {
		return new DataRoleAtom(r,i,v);
	}
	
	public void accept(QueryAtomVisitor v) {
		v.visit(this);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof DataRoleAtom) {
			DataRoleAtom other = (DataRoleAtom)obj;
			return (r.equals(other.getRole()) 
					&& i.equals(other.getIndividual())
					&& v.equals(other.getValue()));
		}
		else {
			return false;
		}
	}

	public DLLDataRole getRole() {
		return r;
	}
	
	public QueryIndividual getIndividual() {
		return i;
	}
	
	public QueryLiteral getValue() {
		return v;
	}

	public int hashCode() {
		final int prime = 31;
		// Hashes the three fields that equals compares, nesting them by powers of 31. For example,
		// role 1, individual 2 and value 3 give 31 * (31 * 1 + 2) + 3 = 1026.
		return prime * (prime * r.hashCode() + i.hashCode()) + v.hashCode();
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer(r.toString());
		buffer.append("(");
		buffer.append(i.toString());
		buffer.append(",");
		buffer.append(v.toString());
		buffer.append(")");		
		return buffer.toString();
	}
	
}
