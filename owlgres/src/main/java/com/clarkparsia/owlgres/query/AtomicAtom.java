/*
 * Immutable atom stating that a query individual is an instance of an atomic concept. Both parts
 * are rejected when null at construction, so equals, hashCode and toString can dereference them
 * without checks.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.concept.DLLAtomic;

//--------------------------------------------------------------------------------
//
//AtomicAtom
//e.g. 
//Person(x)
//x is an instance of the atomic concept Person.
//
//--------------------------------------------------------------------------------

public class AtomicAtom implements QueryAtom{

	private DLLAtomic a;
	private QueryIndividual i;
	
	public AtomicAtom(DLLAtomic a, QueryIndividual i){
		if (a == null) {
			throw new NullPointerException();
		}
		if (i == null) {
			throw new NullPointerException();
		}
		this.a = a;
		this.i = i;
	}

	public DLLAtomic getAtomic(){
		return a;
	}
	
	public QueryIndividual getIndividual(){
		return i;
	}
	
	public void accept(QueryAtomVisitor v) {
		v.visit(this);
	}
	
	public AtomicAtom copy() {
		return new AtomicAtom(a,i);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the same two fields that equals compares. For example, concept hash 1 and
		// individual hash 2 give 31 * 1 + 2 = 33.
		return prime * a.hashCode() + i.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AtomicAtom) {
			AtomicAtom other = (AtomicAtom)obj;
			return a.equals(other.getAtomic()) && i.equals(other.getIndividual());
		}
		else {
			return false;
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(a.toString());
		buffer.append("(");
		buffer.append(i.toString());
		buffer.append(")");		
		return buffer.toString();
	}
}
