/*
 * Keeps a count per named entity, filled by set or increment and read back as a selectivity.
 * selectivity dispatches through a visitor: atomics, basic object roles, data roles and annotation
 * roles return their stored count, while individuals and entities with no entry give 0. Object
 * roles are counted under their basic role, so P and inverse(P) share one counter.
 */
package com.clarkparsia.owlgres.tbox;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLNamedEntity;
import com.clarkparsia.owlgres.DLLNamedEntityVisitor;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsHandler {
	
	
	private Map<DLLNamedEntity, Integer> statistics = null;
	
	public StatisticsHandler() {
		statistics = new HashMap<DLLNamedEntity, Integer>();
	}
	
	public void set(DLLNamedEntity e, Integer f) {
		statistics.put(e, f);
	}
	
	public Integer selectivity(DLLNamedEntity e) {
		SelectivityVisitor visitor = new SelectivityVisitor();
		e.accept(visitor);
		return visitor.getSelectivity();
	}
	
	/**
	 * Also true for any entity with no entry, since selectivity defaults to 0.
	 */
	public boolean hasZeroSelectivity(DLLNamedEntity e) {
		if(selectivity(e) == 0) {
			return true;
		}
		
		return false;
	}

	public void increment(DLLObjectRole r) {
		r.accept(new IncrementObjectRoleVisitor());
	}

	/**
	 * An absent entity starts at 0, so the first call stores 1.
	 */
	public void increment(DLLNamedEntity e) {
		Integer f = 0;		
		if(statistics.containsKey(e)) {
			f = statistics.get(e);
		}

		statistics.put(e, ++f);
	}
	
	/**
	 * Iterates the live key set, so adding a new entity during iteration makes the iterator fail
	 * on its next use.
	 */
	public Iterator<DLLNamedEntity> entities() {
		return statistics.keySet().iterator();
	}
	
	@Override
	public String toString() {
		boolean first = true;
		StringBuffer buf = new StringBuffer();
		buf.append("{ ");
		for(DLLNamedEntity e : statistics.keySet()) {
			if(!first) {
				buf.append(", ");
			}
			buf.append(e + "=" + statistics.get(e));
			first = false;
		}
		buf.append(" }");
		return buf.toString();
	}
	
	private class SelectivityVisitor implements DLLNamedEntityVisitor {

		private Integer selectivity;
		
		public SelectivityVisitor() {
			selectivity = 0;
		}
		
		public Integer getSelectivity() {
			return selectivity; 
		}
		
		public void visit(DLLAtomic e) {
			if(statistics.containsKey(e)) {
				selectivity = statistics.get(e);
			}
		}

		/**
		 * Individuals are never looked up, so their selectivity stays 0 even after set() stores a
		 * value for one.
		 */
		public void visit(DLLIndividual e) {
		}

		public void visit(DLLBasicObjectRole e) {
			if(statistics.containsKey(e)) {
				selectivity = statistics.get(e);
			}
		}

		public void visit(DLLDataRole e) {
			if(statistics.containsKey(e)) {
				selectivity = statistics.get(e);
			}
		}

		public void visit(DLLAnnotationRoleBase r) {
			if(statistics.containsKey(r)) {
				selectivity = statistics.get(r);
			}
		}
	
	}
	
	private class IncrementObjectRoleVisitor implements DLLObjectRoleVisitor {

		public void visit(DLLBasicObjectRole r) {
			// The cast selects increment(DLLNamedEntity) rather than increment(DLLObjectRole),
			// which would dispatch back into this visitor.
			increment((DLLNamedEntity)r);
		}

		public void visit(DLLInverseObjectRole r) {
			// An inverse role adds to the counter of its basic role.
			increment((DLLNamedEntity)r.getBasicRole());
		}

	}
}
