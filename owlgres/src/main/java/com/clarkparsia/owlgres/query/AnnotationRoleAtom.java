/*
 * Represents an annotation role applied to a subject and an annotation object, plus two flags that
 * say whether the object is read as an individual (object) or as a literal (constant). The
 * constructor derives the flags from the object's kind. A concrete annotation individual sets
 * object, a literal sets constant, and a variable leaves both false, which marks the atom as
 * untyped. The setters only ever turn a flag on, and copy carries the flags over to a fresh atom.
 * Equality and hashing both include the typing, so one role, subject and object triple with
 * different flags gives distinct set members.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;

//--------------------------------------------------------------------------------
//
//AnnotationRoleAtom
//e.g.
//hasAge(x,17)
//
//--------------------------------------------------------------------------------

public class AnnotationRoleAtom implements QueryAtom {
	
	private DLLAnnotationRoleBase r;
	private QueryIndividual s;
	private QueryAnnotation o;
	
	private boolean isObject;
	private boolean isConstant;
	
	public AnnotationRoleAtom(DLLAnnotationRoleBase r, QueryIndividual s, QueryAnnotation o) {
		this.r = r;
		this.s = s;
		this.o = o;
		
		// Both flags start false. The guess below may set at most one of them, and o must be
		// non-null because accept is called on it.
		this.isObject = false;
		this.isConstant = false;
		
		// guess annotation type if not already known
		o.accept(new GuessAnnotationType());
	}
	
	public DLLAnnotationRoleBase getRole(){
		return r;
	}
	
	public QueryIndividual getSubject(){
		return s;
	}
	
	public QueryAnnotation getObject(){
		return o;
	}
	
	public boolean isObject(){
		return isObject;
	}
	
	public void setIsObject(){
		isObject = true;
	}
	
	public boolean isConstant(){
		return isConstant;
	}
	
	public void setIsConstant(){
		isConstant = true;
	}
	
	public AnnotationRoleAtom copy(){
		// The constructor re-guesses from o, and the current flags are then added on top. For
		// example, a variable-object atom marked object copies to a new atom with object true and
		// constant false.
		AnnotationRoleAtom ret = new AnnotationRoleAtom(r, s, o);
		if (this.isObject){
			ret.setIsObject();
		}
		if (this.isConstant){
			ret.setIsConstant();
		}
		return ret;
	}
	
	public void accept(QueryAtomVisitor v) {
		v.visit(this);
	}
	
	@Override
	public int hashCode(){
		// Because equals compares isObject, equal atoms always take the same branch here and hash
		// alike. Atoms that differ only in isConstant share a hash but are still told apart by
		// equals.
		if (isObject){
			return r.hashCode() * s.hashCode() * o.hashCode();		
		} else {
			// non-object atoms hash differently from object atoms
			return 31 * r.hashCode() * s.hashCode() * o.hashCode();
		}
	}
	
	/**
	 * Equal when role, subject, object and typing are, like the fields the hash code uses.
	 */
	@Override
	public boolean equals(Object obj){
		if (obj instanceof AnnotationRoleAtom){
			AnnotationRoleAtom other = (AnnotationRoleAtom) obj;
			return r.equals(other.getRole()) && s.equals(other.getSubject()) && o.equals(other.getObject())
					&& isObject == other.isObject() && isConstant == other.isConstant();
		}
		return false;
	}
	
	@Override
	public String toString(){
		return r.toString() + "(" + s.toString() + "," + o.toString() + ")[" + isObject + "," + isConstant + "]";
	}
	
	private class GuessAnnotationType implements QueryAnnotationVisitor {

		@Override
		public void visit(DLLAnnotationIndividual i) {
			isObject = true;			
		}

		@Override
		public void visit(DLLAnnotationLiteral l) {
			isConstant = true;
		}

		@Override
		public void visit(Variable v) {
			// could be either constant or object
		}		
	}
}
