/*
 * Simplifies a conjunctive query against a TBox by repeating up to three passes until the query
 * stops changing. The domain and range passes run only when DLLContext.optimize() is on. They drop
 * concept atoms that the TBox already implies from a role atom on the same term. The reducer
 * compares pairs of atoms of the same kind and predicate, and calls QueryUtils.replaceAtom when
 * one atom holds theExistentialVar where the other holds a term or the same value. Each pass is an
 * inner visitor held in a field and keeps its query and TBox in its own fields while it runs, so
 * calls on one Simplifier must not overlap.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLContext;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLBasicConceptVisitor;
import com.clarkparsia.owlgres.concept.DLLDataExistential;
import com.clarkparsia.owlgres.concept.DLLObjectExistential;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.QueryFactory;
import com.clarkparsia.owlgres.util.QueryUtils;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performs a limited set of simplifications on ConjunctiveQuery objects.
 *
 * Atoms implied by the domain or range of a role atom are removed, and pairs of atoms of the same
 * type and predicate where one subsumes the other through the existential variable are reduced.
 *
 */
public class Simplifier {

	private class AtomicOnlyFilter implements DLLBasicConceptVisitor {
		
		private Set<DLLAtomic> atomics;
		
		public Set<DLLAtomic> filter(Set<DLLBasicConcept> concepts) {
			// A new set is made on each call, so a set returned earlier is not touched by later
			// calls.
			atomics = new HashSet<DLLAtomic>();
			for (DLLBasicConcept c : concepts)
				c.accept(this);

			return atomics;
		}
		
		public void visit(DLLAtomic c) {
			atomics.add(c);
		}

		public void visit(DLLDataExistential c) {
		}

		public void visit(DLLObjectExistential c) {
		}
		
	}
	
	private class DomainSimplifier implements QueryAtomVisitor {
	
		private ConjunctiveQuery q;
		private DLLTBox tbox;
		
		public ConjunctiveQuery simplify(DLLTBox tbox, ConjunctiveQuery q) {
			this.tbox = tbox;
			this.q = q.copy();
			
			// The snapshot is taken from the argument q, not from the copy being edited, so
			// removals from this.q never disturb the iteration.
			QueryAtom[] view = q.getAtoms().toArray(new QueryAtom[0]);
			for (QueryAtom a : view)
				a.accept(this);
			
			return QueryUtils.replaceAllUnbound(this.q);
		}

		public void visit(AtomicAtom a) {
			
		}

		public void visit(DataRoleAtom a) {
			// For R(x, v), every atomic concept reached from the existential on R through the TBox
			// is implied on x. For example, if that existential leads to B and B leads to A, then
			// both B(x) and A(x) are removed.
			Set<DLLAtomic> domainSupers = getAtomicSupers(tbox, TermFactory.existential(a.getRole()));
			
			for (DLLAtomic atomic : domainSupers)
				q.remove(QueryFactory.atom(atomic, a.getIndividual()));
		}

		public void visit(NegatedAtom a) {
			// Queries containing negated atoms are rejected by all three visitors.
			throw new UnsupportedOperationException();
		}

		public void visit(ObjectRoleAtom a) {
			Set<DLLAtomic> domainSupers = getAtomicSupers(tbox, TermFactory.existential(a.getRole()));
			
			for (DLLAtomic atomic : domainSupers)
				q.remove(QueryFactory.atom(atomic, a.getSubject()));
		}

		public void visit(AnnotationRoleAtom a) {
		}
	}
	
	private class RangeSimplifier implements QueryAtomVisitor {
		
		private ConjunctiveQuery q;
		private DLLTBox tbox;
		
		public ConjunctiveQuery simplify(DLLTBox tbox, ConjunctiveQuery q) {
			this.tbox = tbox;
			this.q = q.copy();
			
			QueryAtom[] view = q.getAtoms().toArray(new QueryAtom[0]);
			for (QueryAtom a : view)
				a.accept(this);
			
			return QueryUtils.replaceAllUnbound(this.q);
		}

		public void visit(AtomicAtom a) {
			
		}

		public void visit(DataRoleAtom a) {
		}

		public void visit(NegatedAtom a) {
			throw new UnsupportedOperationException();
		}

		public void visit(ObjectRoleAtom a) {
			// The range of R is handled as the domain of the inverse of R, and the implied atoms
			// are removed on the object y of R(x, y). Data role atoms get no range step.
			Set<DLLAtomic> rangeSupers = getAtomicSupers(tbox, TermFactory.existential(TermFactory.inverseOf(a.getRole())));
			
			for (DLLAtomic atomic : rangeSupers)
				q.remove(QueryFactory.atom(atomic, a.getObject()));
		}

		public void visit(AnnotationRoleAtom a) {
		}
	}
	
	private enum AtomType {CONCEPT, DATA, OBJECT};
	
	private class AtomReducer implements QueryAtomVisitor {
		
		// parts of the first atom of the pair being compared
		private QueryIndividual subject, object;
		private QueryLiteral value;
		private DLLAtomic atomic;
		private DLLBasicObjectRole objectRole;
		private DLLDataRole dataRole;
		/**
		 * True while the first atom of a pair is visited, so that its visit only records its
		 * parts.
		 */
		private boolean first;
		/**
		 * Set by the first visit; the second visit acts only when its own atom has the same type.
		 */
		private AtomType firstType;
		/**
		 * The input is the query being scanned in this round. The output is what the visits
		 * produce from it, and the rounds compare the two to detect change.
		 */
		private ConjunctiveQuery output, input;
		private QueryAtom firstAtom;
		
		/**
		 * Each round compares every pair i < j of the input's atoms. The first pair that changes
		 * output ends the round, and output becomes the next round's input. A round with no change
		 * ends the loop.
		 */
		public ConjunctiveQuery simplify(ConjunctiveQuery q) {			
			output = q;
			
			boolean change;
			do {
				change = false;
				input = output;
				
				QueryAtom[] atoms = input.getAtoms().toArray(new QueryAtom[0]);
	
				loop1:
				for (int i = 0; i < atoms.length - 1; i++) {
						loop2:
						for (int j = i+1; j < atoms.length; j++, change = !output.equals(input)) {
							// The for update recomputes change after each pair, so a pair that
							// altered output ends the inner loop here and the outer loop at the
							// check below.
							if (change)
								break loop2;
							firstAtom = atoms[i];
							first = true;
							atoms[i].accept(this);
							first = false;
							atoms[j].accept(this);
							
							// Applied after every pair, whether or not that pair changed output.
							output = QueryUtils.replaceAllUnbound(output);										
						}
						if (change)
							break loop1;
				}
			} while (change);
			
			return output;
		}

		public void visit(AtomicAtom a) {
			if (first) {
				firstType = AtomType.CONCEPT;
				atomic = a.getAtomic();
				subject = a.getIndividual();
			}
			else if (firstType == AtomType.CONCEPT) {
				// With the same concept, A(_) against A(x) calls replaceAtom(input, A(_), A(x)).
				// In every branch here and below, the atom holding theExistentialVar, or the
				// matching value, is passed first.
				if (atomic.equals(a.getAtomic())) {
					if (subject.equals(QueryFactory.theExistentialVar()))
						output = QueryUtils.replaceAtom(input, firstAtom, a);
					else if (a.getIndividual().equals(QueryFactory.theExistentialVar()))
						output = QueryUtils.replaceAtom(input, a, firstAtom);
				}
			}
		}

		public void visit(DataRoleAtom a) {
			if (first) {
				firstType = AtomType.DATA;
				dataRole = a.getRole();
				subject = a.getIndividual();
				value = a.getValue();
			}
			else if (firstType == AtomType.DATA) {
				if (dataRole.equals(a.getRole())) {
					QueryIndividual secondInd = a.getIndividual();
					QueryLiteral secondValue = a.getValue();
					// Worked cases for R(_, 5): paired with R(x, 5), the first atom goes first;
					// paired with R(_, _), the second goes first. When both subjects equal x, an
					// existential value decides the order.
					if (subject.equals(QueryFactory.theExistentialVar())) {
						if (value.equals(QueryFactory.theExistentialVar()) || secondValue.equals(value))
							output = QueryUtils.replaceAtom(input, firstAtom, a);
						else if (secondInd.equals(QueryFactory.theExistentialVar()) && secondValue.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, a, firstAtom);
					}
					else if (subject.equals(secondInd)) {
						if (value.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, firstAtom, a);
						else if (secondValue.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, a, firstAtom);
					}
					else if (secondInd.equals(QueryFactory.theExistentialVar()) && 
							(secondValue.equals(QueryFactory.theExistentialVar()) || secondValue.equals(value)))
						output = QueryUtils.replaceAtom(input, a, firstAtom);
				}
			}
		}

		public void visit(NegatedAtom a) {
			throw new UnsupportedOperationException();
		}

		public void visit(ObjectRoleAtom a) {
			if (first) {
				firstType = AtomType.OBJECT;
				objectRole = a.getRole();
				subject = a.getSubject();
				object = a.getObject();
			}
			else if (firstType == AtomType.OBJECT) {
				if (objectRole.equals(a.getRole())) {
					QueryIndividual secondSubj = a.getSubject();
					QueryIndividual secondObj = a.getObject();
					// Follows the same rules as the data role case, with the object in place of
					// the value.
					if (subject.equals(QueryFactory.theExistentialVar())) {
						if (object.equals(QueryFactory.theExistentialVar()) || secondObj.equals(object))
							output = QueryUtils.replaceAtom(input, firstAtom, a);
						else if (secondSubj.equals(QueryFactory.theExistentialVar()) && secondObj.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, a, firstAtom);
					}
					else if (subject.equals(secondSubj)) {
						if (object.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, firstAtom, a);
						else if (secondObj.equals(QueryFactory.theExistentialVar()))
							output = QueryUtils.replaceAtom(input, a, firstAtom);
					}
					else if (secondSubj.equals(QueryFactory.theExistentialVar()) && 
							(secondObj.equals(QueryFactory.theExistentialVar()) || secondObj.equals(object)))
						output = QueryUtils.replaceAtom(input, a, firstAtom);
				}				
			}
		}

		public void visit(AnnotationRoleAtom a) {
		}
	}
	
	private AtomicOnlyFilter atomicFilter = new AtomicOnlyFilter();
	private DomainSimplifier domainSimplifier = new DomainSimplifier();
	private RangeSimplifier rangeSimplifier = new RangeSimplifier();
	private AtomReducer atomReducer = new AtomReducer();
	
	public static final Log log = LogFactory.getLog(Simplifier.class);
	
	/**
	 * Collects superconcepts transitively. For example, with inclusions c to A and A to B, round
	 * one gives supers = {A}. Round two recomputes current from all of supers, giving {B}, and
	 * supers grows to {A, B}. Round three yields {B} again, addAll adds nothing, and the loop
	 * stops.
	 */
	private Set<DLLAtomic> getAtomicSupers(DLLTBox tbox, DLLBasicConcept c) {
		Set<DLLBasicConcept> supers = new HashSet<DLLBasicConcept>();

		Set<DLLBasicConcept> current = tbox.getPositiveInclusions(c);
		while (supers.addAll(current)) {			
			current = new HashSet<DLLBasicConcept>();
			for (DLLBasicConcept sup : supers)
				current.addAll(tbox.getPositiveInclusions(sup));
		}
		
		// Only atomic concepts are returned, since only they match concept atoms in a query.
		Set<DLLAtomic> atomics = atomicFilter.filter(supers);

		return atomics;
	}
	
    public ConjunctiveQuery simplify(DLLTBox tbox, ConjunctiveQuery q) {
    	log.debug("Attempting to simplify query: " + q);
    	
    	ConjunctiveQuery simplified = q;
    	ConjunctiveQuery initial;
    	// Repeats the passes because a removal by one pass can enable a reduction by another, and
    	// the reverse.
    	do {
    		initial = simplified;
    		if (DLLContext.optimize()) {
	    		simplified = domainSimplifier.simplify(tbox, simplified);
	    		simplified = rangeSimplifier.simplify(tbox, simplified);
    		}
    		simplified = atomReducer.simplify(simplified);
    	}
    	while (!simplified.equals(initial));
    	
    	// The equals check only runs when debug logging is on.
    	if (log.isDebugEnabled() && !simplified.equals(q))
    		log.debug("Simplified query: " + simplified);
    	
    	return simplified;
    }
}
