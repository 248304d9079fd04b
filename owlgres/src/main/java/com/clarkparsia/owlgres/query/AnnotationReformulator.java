package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLIndividual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Types the annotation atoms of each query. An untyped atom whose object variable names an
 * individual elsewhere becomes object; the others are expanded into object/constant combinations.
 * Results are read through the two getters.
 */
public class AnnotationReformulator {
	public static final Log log = LogFactory.getLog(AnnotationReformulator.class);
	
	private Set<ConjunctiveQuery> baseAnnotationRoleAtoms;
	private Set<ConjunctiveQuery> expandedAnnotationRoleAtoms;
	
	private Set<AnnotationRoleAtom>		  			expand;
	private Set<QueryAtom>		  					rest;
		
	/**
	 * Returns the input set itself. Each call replaces both result sets, and it retypes the input
	 * queries' atoms in place.
	 */
	public Set<ConjunctiveQuery> reformulate(Set<ConjunctiveQuery> scq){		
		Set<ConjunctiveQuery> ret = scq;
		baseAnnotationRoleAtoms = new HashSet<ConjunctiveQuery>();
		expandedAnnotationRoleAtoms = new HashSet<ConjunctiveQuery>();
		expand = new HashSet<AnnotationRoleAtom>();
		rest = new HashSet<QueryAtom>();
		
		for (ConjunctiveQuery cq : scq){
			log.debug("Check annotation atoms in conjunctive query: " + cq);			
			// Reset for each query because the visitor writes into these outer fields; atoms of
			// one query must not carry into the next.
			expand = new HashSet<AnnotationRoleAtom>();
			rest = new HashSet<QueryAtom>();
			// extract all annotation atoms
			for (QueryAtom qa : cq.getAtoms()){
				log.debug("Check if query atom is an annotation atom: " + qa);		
				qa.accept(new AnnotationAtomVisitor(cq));
			}
			// Added only after the visit, since retyping an atom changes its hash code and so the
			// query's.
			baseAnnotationRoleAtoms.add(cq);
			expandedAnnotationRoleAtoms.addAll(expand(expand, rest));
		}
		log.debug("CQs with base annotation role atoms: " + baseAnnotationRoleAtoms);
		log.debug("CQs with expanded annotation role atoms: " + expandedAnnotationRoleAtoms);
		return ret;
	}
	
	public Set<ConjunctiveQuery> getBaseAnnotationRoleAtoms(){
		return baseAnnotationRoleAtoms;
	}
	
	public Set<ConjunctiveQuery> getExpandedAnnotationRoleAtoms(){
		return expandedAnnotationRoleAtoms;
	}
	
	// expand the cq with all combinations of different annotation atoms
	// (object, constant) for each annotation atom
	private Set<ConjunctiveQuery> expand(Set<AnnotationRoleAtom> expand, Set<QueryAtom> rest){
		Set<ConjunctiveQuery> ret = new HashSet<ConjunctiveQuery>();
		// Bit j types annotationList.get(j), so this list's order fixes which atom each bit
		// controls.
		int length = expand.size();
		List<AnnotationRoleAtom> annotationList = new ArrayList<AnnotationRoleAtom>();
		annotationList.addAll(expand);
		// skip the all-zero entry of the truth table
		for (int i = 1; i < Math.pow(2, length); i++){			
			String binary = intToBinary(i, length);
			ConjunctiveQuery cq = new ConjunctiveQuery(rest);
			// each character in the binary representation of an integer is a truth value
			for (int j = 0; j < binary.length(); j++){
				// The stored atom is untyped, so the copy starts with neither flag and ends with
				// exactly one.
				AnnotationRoleAtom a = annotationList.get(j).copy();
				if (binary.charAt(j) == '1'){								
					a.setIsConstant();
				} else {
					a.setIsObject();
				}
				cq.add(a);
			}
			ret.add(cq);
		}
		return ret;
	}
	
	/**
	 * Left-pads with zeros to length characters, e.g. i = 5 and length 4 give "0101".
	 */
	private String intToBinary(int i, int length){
		String binary = Integer.toBinaryString(i);
		StringBuffer leading = new StringBuffer();		
		for (int j=0; j<length-binary.length(); j++){		
			leading.append("0");
		}
		return leading.toString() + binary;
	}
	
	private class AnnotationAtomVisitor implements QueryAtomVisitor {
		private ConjunctiveQuery conjunctiveQuery;
		private Variable objectVariable;
		
		public AnnotationAtomVisitor(ConjunctiveQuery cq){
			conjunctiveQuery = cq;
		}
		
		public void visit(AnnotationRoleAtom a){
			if (a.isObject() || a.isConstant()){
				// annotation type already known
				rest.add(a);
			} else {
				// find the object variable of the untyped annotation atom
				a.getObject().accept(new QueryAnnotationVisitor(){
					@Override
					public void visit(DLLAnnotationIndividual i) {
					}
					@Override
					public void visit(DLLAnnotationLiteral l) {						
					}					
					public void visit(Variable v) {
						objectVariable = v;
					}					
				});
				log.debug("Found untyped annotation atom " + a + " with object variable " + objectVariable);
				// The variable names an individual elsewhere, so the atom is typed object.
				if (isJoined()){
					a.setIsObject();
					rest.add(a);
					log.debug("Mark untyped annotation atom " + a + " to be of type object (" + a.isObject() + ")");
				} else {			
					// Copied before retyping so the expansion still sees it untyped. It is not put
					// into rest, so expanded queries get it only through the combinations.
					expand.add(a.copy());
					a.setIsObject();
				}
			}  
		}

		@Override
		public void visit(AtomicAtom a) {
			rest.add(a);
		}

		@Override
		public void visit(ObjectRoleAtom a) {
			rest.add(a);		
		}

		@Override
		public void visit(DataRoleAtom a) {
			rest.add(a);
		}

		@Override
		public void visit(NegatedAtom a) {
			rest.add(a);
		}
		
		// a join exists if the object variable of the annotation atom equals 
		// a variable that names an individual in any other atom
		private boolean isJoined(){
			for (QueryAtom qa : conjunctiveQuery.getAtoms(objectVariable)){
				SubjectAtomVisitor visitor = new SubjectAtomVisitor(objectVariable);
				qa.accept(visitor);
				if (visitor.match()){
					return true;
				}				
			}
			return false;
		}
	}
	
	/**
	 * Matches only positions that name an individual: a concept or data role atom's individual,
	 * an object role atom's subject or object, or these inside a negation.
	 */
	private class SubjectAtomVisitor implements QueryAtomVisitor {
		private boolean match = false;
		private Variable objectVariable;
		
		public SubjectAtomVisitor(Variable objectVariable){
			this.objectVariable = objectVariable;
		}
		
		public boolean match(){
			return match;
		}

		@Override
		public void visit(AnnotationRoleAtom a) {	
			// annotation atoms are not checked for joins
		}

		@Override
		public void visit(AtomicAtom a) {
			a.getIndividual().accept(new CheckIndividual(a, objectVariable));			
		}

		@Override
		public void visit(ObjectRoleAtom a) {
			a.getSubject().accept(new CheckIndividual(a, objectVariable));			
			a.getObject().accept(new CheckIndividual(a, objectVariable));
		}

		@Override
		public void visit(DataRoleAtom a) {
			a.getIndividual().accept(new CheckIndividual(a, objectVariable));						
		}

		@Override
		public void visit(NegatedAtom a) {
			a.getAtom().accept(this);			
		}
		
		private class CheckIndividual implements QueryIndividualVisitor {
			private QueryAtom atom;
			private Variable objectVariable;
			
			public CheckIndividual(QueryAtom atom, Variable objectVariable){
				this.atom = atom;
				this.objectVariable = objectVariable;
			}
						
			public void visit(DLLIndividual i) {
				
			}

			@Override
			public void visit(Variable v) {
				if (v.equals(objectVariable)){
					match = true;
				}
				log.debug("Object variable " + objectVariable + " of the untyped annotation atom matches subject variable of atom " + atom);			
			}			
		}
					
	}
}
