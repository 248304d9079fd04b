/*
 * Holds a set of query atoms together with an index from each variable to the atoms that mention
 * it, and splits variables into distinguished and non-distinguished sets. Every change goes
 * through add or remove, which call the inner VariableCollector to find an atom's variables so
 * that the index stays in step with the atom set. Variables are gathered from concept, data role
 * and object role atoms, including inside a negation. Annotation atoms yield none, so they never
 * show up in getAtoms(Variable) or getVars. Equality and hashing depend on the atom set alone, and
 * the getters return read-only views.
 */
package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.util.QueryFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------
//
//ConjunctiveQuery represents a conjunction of query atoms, such as unary
//predicates and binary predicates.
//
//--------------------------------------------------------------------------------

public class ConjunctiveQuery {
		
	private Set<QueryAtom>		  atoms;
	private Map<Variable, Set<QueryAtom>> varAtom;
	private Set<Variable>					distVars;
	private Set<Variable>					nonDistVars;
	
	private VariableCollector  collector;

	//--------------------------------------------------------------------------------
	
	private class VariableCollector implements QueryAtomVisitor, QueryIndividualVisitor, QueryLiteralVisitor {
		private Set<Variable> variables;

		public Set<Variable> getVariables(QueryAtom a) {
			// A fresh set is made on each call, so one atom's variables never mix with the next
			// atom's. The field is reused, so only the latest call's set is meaningful.
			variables = new HashSet<Variable>();
			a.accept(this);
			return variables;
		}

		public void visit(AtomicAtom a) {
			a.getIndividual().accept(this);
		}

		public void visit(DataRoleAtom a) {
			a.getIndividual().accept(this);
			a.getValue().accept(this);
		}

		public void visit(DLLIndividual i) {	}

		public void visit(DLLLiteral l) {	}

		public void visit(DLLTypedLiteral l) {	}

		public void visit(DLLPlainLiteral l) {	}

		public void visit(NegatedAtom a) {
			a.getAtom().accept(this);
		}

		public void visit(ObjectRoleAtom a) {
			a.getSubject().accept(this);
			a.getObject().accept(this);
		}

		public void visit(Variable v) {
			variables.add(v);
		}
		
		public void visit(AnnotationRoleAtom a) {
			// annotation atoms contribute no variables
		}
		
	}
	
	//--------------------------------------------------------------------------------
	
	public ConjunctiveQuery(Collection<QueryAtom> atoms) {
		if (atoms == null) {
			throw new NullPointerException();
		}
				
		// Duplicate atoms in the input collapse through equals, so the capacity is only an upper
		// bound.
		this.atoms = new HashSet<QueryAtom>(atoms.size());
		varAtom = new HashMap<Variable, Set<QueryAtom>>();
		distVars = new HashSet<Variable>();
		nonDistVars = new HashSet<Variable>();
		collector = new VariableCollector();
		
		for (QueryAtom a : atoms) {
			add(a);
		}
	}
		
	/**
	 * Rebuilds the index by re-adding each atom, and the new query shares the same atom objects.
	 */
	private ConjunctiveQuery(ConjunctiveQuery conjunctiveQuery) { 
		this(conjunctiveQuery.getAtoms()); 
	}

	public ConjunctiveQuery(QueryAtom... atoms) {
		this(Arrays.asList(atoms));
	}

	public void add(QueryAtom a) {
		if (a == null) {
			throw new NullPointerException();
		}

		// Adding an atom that is already present leaves the set unchanged, and since the index
		// entries are sets, re-indexing it adds nothing new.
		atoms.add(a);
		Set<Variable> vs = collector.getVariables(a);

		for (Variable v : vs) {
			// Each variable goes into exactly one of the two variable sets, chosen by
			// isDistinguished.
			if (v.isDistinguished()) {
				distVars.add(v);
			}
			else {
				nonDistVars.add(v);
			}

			Set<QueryAtom> existing = varAtom.get(v);

			if (existing == null) {
				existing = new HashSet<QueryAtom>();
				varAtom.put(v, existing);
			}

			existing.add(a);
		}
	}
	
	public boolean contains(QueryAtom a) {
		if (a == null) {
			throw new NullPointerException();
		}		
		return atoms.contains(a);
	}

	public ConjunctiveQuery copy() {
		return new ConjunctiveQuery(this);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ConjunctiveQuery) {
			ConjunctiveQuery other = (ConjunctiveQuery)obj;		
			return atoms.equals(other.getAtoms());
		}
		else {
			return false;
		}
	}
	
	public Set<QueryAtom> getAtoms() {
		return Collections.unmodifiableSet(atoms);
	}
	
	public boolean hasAtoms() {
		if (atoms.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * An unknown variable, or one that appears only in annotation atoms, gives an empty read-only
	 * set rather than null.
	 */
	public Set<QueryAtom> getAtoms(Variable v) {
		if (v == null) {
			throw new NullPointerException();
		}

		Set<QueryAtom> ret = varAtom.get(v);

		if (ret == null) {
			return Collections.emptySet();
		}
		else {
			return Collections.unmodifiableSet(ret);
		}
	}
	
	public Set<Variable> getDistinguishedVars() {
		return Collections.unmodifiableSet(distVars);
	}
	
	public Set<Variable> getNonDistinguishedVars() {
		return Collections.unmodifiableSet(nonDistVars);
	}
	
	public Set<Variable> getVars() {
		return Collections.unmodifiableSet(varAtom.keySet());
	}
	
	public int hashCode() {
		return atoms.hashCode();
	}
	
	/**
	 * Distinguished variables count as bound at once, and the existential variable never does. For
	 * any other variable, y in R(x,y) and C(y) appears in two atoms and is bound, while y in
	 * R(x,y) alone is not.
	 */
	public boolean isBound(Variable v) {
		if (v.isDistinguished()) {
			return true;
		}

		if (v.equals(QueryFactory.theExistentialVar())) {
			return false;
		}

		Set<QueryAtom> atoms = varAtom.get(v);

		// a non-distinguished variable is bound if it occurs in more than one atom
		return ((atoms != null) && (atoms.size() > 1));
	}
	
	/**
	 * The index is cleaned even when the atom was absent. A variable leaves the index only when
	 * its last atom goes, so removing R(x,y) while C(y) remains keeps y.
	 */
	public boolean remove(QueryAtom a) {
		if (a == null) {
			throw new NullPointerException();
		}
		boolean removed = atoms.remove(a);
		for (Variable v : collector.getVariables(a)) {
			Set<QueryAtom> existing = varAtom.get(v);
			if (existing != null && existing.remove(a) && existing.isEmpty()) {
				varAtom.remove(v);
				distVars.remove(v);
				nonDistVars.remove(v);
			}
		}
		return removed;
	}
	
	public String toString() {
		return atoms.toString();
	}
}
