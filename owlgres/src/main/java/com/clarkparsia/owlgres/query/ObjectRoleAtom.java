/*
 * Immutable atom relating a subject and an object individual through a basic object role. All
 * three parts are rejected when null. Argument order matters: R(x,y) and R(y,x) are unequal, and
 * the hash weights role and subject differently from the object.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.role.DLLBasicObjectRole;

//--------------------------------------------------------------------------------
//
//ObjectRoleAtom corresponds to the concept of binary predicate, and represents the 
//application of an object role (binary relation) to a pair of individuals. 
//e.g.
//
//Teach(x,y)
//x, y are entities where x teaches y
//
//--------------------------------------------------------------------------------
public class ObjectRoleAtom implements QueryAtom {
	
	private QueryIndividual o;
	private DLLBasicObjectRole r;
	private QueryIndividual s;
	
	public ObjectRoleAtom(DLLBasicObjectRole r, QueryIndividual s, QueryIndividual o) {
		if (r == null) {
			throw new NullPointerException();
		}
		if (s == null) {
			throw new NullPointerException();
		}
		if (o == null) {
			throw new NullPointerException();
		}
		this.r = r;
		this.s = s;
		this.o = o;
	}

	public void accept(QueryAtomVisitor v) {
		v.visit(this);
	}

	public ObjectRoleAtom copy() {
		return new ObjectRoleAtom(r,s,o);
	}

	public boolean equals(Object obj) {
		if (obj instanceof ObjectRoleAtom) {
			ObjectRoleAtom other = (ObjectRoleAtom)obj;
			return (r.equals(other.getRole()) 
					&& s.equals(other.getSubject())
					&& o.equals(other.getObject()));
		}
		else {
			return false;
		}
	}

	public QueryIndividual getObject() {
		return o;
	}

	public DLLBasicObjectRole getRole() {
		return r;
	}

	public QueryIndividual getSubject() {
		return s;
	}

	public int hashCode() {
		final int prime = 31;
		// For example, role 1, subject 2 and object 3 give 31 * (31 + 2) + 3 = 1026, while
		// swapping subject and object gives 31 * (31 + 3) + 2 = 1056.
		return prime * (prime * r.hashCode() + s.hashCode()) + o.hashCode();
	}
		
	public String toString() {
		StringBuffer buffer = new StringBuffer(r.toString());
		buffer.append("(");
		buffer.append(s.toString());
		buffer.append(",");
		buffer.append(o.toString());
		buffer.append(")");		
		return buffer.toString();
	}	
}
