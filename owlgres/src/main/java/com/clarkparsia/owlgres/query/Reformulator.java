package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.QueryFactory;
import com.clarkparsia.owlgres.util.QueryUtils;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rewrites a conjunctive query against the positive inclusions of a TBox into the union of
 * conjunctive queries whose answers over the ABox alone are the answers of the query over the
 * whole knowledge base. Each atom is replaced in turn by what an inclusion that applies to it
 * gives, until no new query appears.
 */
public class Reformulator {

	public static final Log log = LogFactory.getLog(Reformulator.class);

	private Simplifier simplifier = new Simplifier();

	/**
	 * The atoms that one atom is rewritten into; the existential variable marks an unbound
	 * position.
	 */
	private class AtomRewriter implements QueryAtomVisitor {

		private DLLTBox tbox;
		private List<QueryAtom> rewritten;

		public List<QueryAtom> rewrite(DLLTBox tbox, QueryAtom a) {
			this.tbox = tbox;
			// A fresh list per call, since one rewriter serves every atom.
			rewritten = new ArrayList<QueryAtom>();
			a.accept(this);
			return rewritten;
		}

		private void addSubConcepts(DLLBasicConcept c, QueryIndividual i) {
			for (DLLBasicConcept sub : tbox.getReverseInclusions(c)) {
				rewritten.add(QueryFactory.atom(sub, i));
			}
		}

		public void visit(AtomicAtom a) {
			addSubConcepts(a.getAtomic(), a.getIndividual());
		}

		public void visit(final ObjectRoleAtom a) {
			// With the object unbound, R(x,_) holds wherever x is in the existential concept of R,
			// so subconcepts of that concept replace it.
			if (a.getObject().equals(QueryFactory.theExistentialVar())) {
				addSubConcepts(TermFactory.existential(a.getRole()), a.getSubject());
			}
			// With the subject unbound, the same is done through the inverse role on the object.
			if (a.getSubject().equals(QueryFactory.theExistentialVar())) {
				addSubConcepts(TermFactory.existential(TermFactory.inverseOf(a.getRole())), a.getObject());
			}
			for (DLLObjectRole sub : tbox.getReverseInclusions(a.getRole())) {
				sub.accept(new DLLObjectRoleVisitor() {
					public void visit(DLLBasicObjectRole r) {
						rewritten.add(new ObjectRoleAtom(r, a.getSubject(), a.getObject()));
					}

					public void visit(DLLInverseObjectRole r) {
						// A sub-role given as an inverse swaps the terms: an inverse P under R
						// makes P(y,x) an answer for R(x,y).
						rewritten.add(new ObjectRoleAtom(r.getBasicRole(), a.getObject(), a.getSubject()));
					}
				});
			}
		}

		public void visit(DataRoleAtom a) {
			if (a.getValue().equals(QueryFactory.theExistentialVar())) {
				addSubConcepts(TermFactory.existential(a.getRole()), a.getIndividual());
			}
			for (DLLDataRole sub : tbox.getReverseInclusions(a.getRole())) {
				rewritten.add(new DataRoleAtom(sub, a.getIndividual(), a.getValue()));
			}
		}

		/**
		 * Negated and annotation atoms are left as they are.
		 */
		public void visit(NegatedAtom a) {
		}

		public void visit(AnnotationRoleAtom a) {
		}
	}

	/**
	 * The result holds the given query as well as every rewriting, each put through the
	 * Simplifier.
	 */
	public Set<ConjunctiveQuery> reformulate(DLLTBox tbox, ConjunctiveQuery q) {
		AtomRewriter rewriter = new AtomRewriter();
		Set<ConjunctiveQuery> result = new HashSet<ConjunctiveQuery>();
		LinkedList<ConjunctiveQuery> todo = new LinkedList<ConjunctiveQuery>();

		result.add(q);
		ConjunctiveQuery simplified = simplifier.simplify(tbox, QueryUtils.replaceAllUnbound(q));
		// If simplifying gives q again, add fails and q itself is queued, so it is still
		// rewritten.
		if (result.add(simplified)) {
			todo.add(simplified);
		} else {
			todo.add(q);
		}

		while (!todo.isEmpty()) {
			ConjunctiveQuery cq = todo.removeFirst();
			for (QueryAtom a : cq.getAtoms()) {
				for (QueryAtom by : rewriter.rewrite(tbox, a)) {
					ConjunctiveQuery next = simplifier.simplify(tbox, QueryUtils.replaceAtom(cq, a, by));
					// Only unseen queries are queued, so the loop ends once no rewriting adds a
					// new one.
					if (result.add(next)) {
						todo.add(next);
					}
				}
			}
		}

		log.debug("Reformulated " + q + " into " + result);
		return result;
	}
}
