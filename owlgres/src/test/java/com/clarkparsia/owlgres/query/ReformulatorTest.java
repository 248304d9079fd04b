/*
 * Unit tests for the Reformulator's rewriting of a conjunctive query into a set of queries under a
 * TBox, and for the Simplifier's removal of atoms. Each test builds its own TBox from the shared
 * constant atoms and roles. It then compares the result as a set against queries built with
 * reformulateQuery. The optimisation switch in DLLContext is global, so tests that turn it off
 * rely on tearDown to turn it back on.
 */
package com.clarkparsia.owlgres.query;

import static com.clarkparsia.owlgres.util.QueryFactory.atom;
import static com.clarkparsia.owlgres.util.QueryFactory.distVar;
import static com.clarkparsia.owlgres.util.QueryFactory.reformulateQuery;
import static com.clarkparsia.owlgres.util.QueryFactory.theExistentialVar;
import static com.clarkparsia.owlgres.util.TermFactory.*;
import static org.junit.Assert.assertEquals;

import com.clarkparsia.owlgres.DLLContext;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * The rewriting rules of the Reformulator and the reductions of the Simplifier.
 */
public class ReformulatorTest {

	static final DLLAtomic A = atomic("A"), B = atomic("B");
	static final DLLBasicObjectRole P = objectRole("P"), Q = objectRole("Q"), R = objectRole("R");
	static final DLLDataRole U = dataRole("U"), V = dataRole("V");
	/**
	 * X and Y come from distVar. SOME is the single existential variable that stands for any value
	 * in a rewritten atom, such as P(x,_).
	 */
	static final Variable X = distVar("x"), Y = distVar("y"), SOME = theExistentialVar();
	/**
	 * Built with false rather than through distVar. The tests expect a role atom over such a
	 * variable to rewrite as if that argument were SOME.
	 */
	static final Variable Z = new VariableImpl("z", false), W = new VariableImpl("w", false);

	@After
	public void tearDown() {
		// Runs after every test, so a test that fails between disableOpt and enableOpt cannot
		// leave later tests running without the optimisation.
		DLLContext.enableOpt();
	}

	/**
	 * Compared as sets, because reformulate returns a set of queries and their order is not fixed.
	 */
	static Set<ConjunctiveQuery> queries(ConjunctiveQuery... queries) {
		return new HashSet<ConjunctiveQuery>(Arrays.asList(queries));
	}

	@Test
	public void conceptAtomsTakeEverySubConcept() {
		DLLTBox tbox = new DLLTBox();
		tbox.addInclusion(B, A);
		tbox.addInclusion(existential(P), A);
		tbox.addInclusion(existential(inverseOf(Q)), A);
		tbox.addInclusion(existential(U), A);

		// A(x) yields five queries. These are A(x) itself, B(x) from B ⊑ A, P(x,_) from ∃P ⊑ A,
		// Q(_,x) from ∃Q⁻ ⊑ A, and U(x,_) from ∃U ⊑ A.
		assertEquals(queries(reformulateQuery(atom(A, X)), reformulateQuery(atom(B, X)),
				reformulateQuery(new ObjectRoleAtom(P, X, SOME)), reformulateQuery(new ObjectRoleAtom(Q, SOME, X)),
				reformulateQuery(new DataRoleAtom(U, X, SOME))),
				new Reformulator().reformulate(tbox, reformulateQuery(atom(A, X))));
	}

	@Test
	public void roleAtomsTakeSubRolesAndUnboundOnesSubConcepts() {
		DLLTBox tbox = new DLLTBox();
		tbox.addInclusion(Q, P);
		tbox.addInclusion(R, inverseOf(P));
		tbox.addInclusion(V, U);
		// B ⊑ ∃R only applies where the R argument is unbound. P(x,y) with both variables
		// distinguished does not reach B, while P(z,x) does.
		tbox.addInclusion(B, existential(R));

		// Q ⊑ P gives Q(x,y), and R ⊑ P⁻ gives R(y,x) with its arguments swapped. For P(z,x), z is
		// rewritten to SOME, giving P(_,x) and Q(_,x). R ⊑ P⁻ turns that into R(x,_), and R(x,_)
		// then becomes B(x), which makes five queries with the original.
		assertEquals(queries(reformulateQuery(new ObjectRoleAtom(P, X, Y)),
				reformulateQuery(new ObjectRoleAtom(Q, X, Y)), reformulateQuery(new ObjectRoleAtom(R, Y, X))),
				new Reformulator().reformulate(tbox, reformulateQuery(new ObjectRoleAtom(P, X, Y))));

		// P(_,x) holds for R(x,_) and so for B(x)
		assertEquals(queries(reformulateQuery(new ObjectRoleAtom(P, Z, X)),
				reformulateQuery(new ObjectRoleAtom(P, SOME, X)), reformulateQuery(new ObjectRoleAtom(Q, SOME, X)),
				reformulateQuery(new ObjectRoleAtom(R, X, SOME)), reformulateQuery(atom(B, X))),
				new Reformulator().reformulate(tbox, reformulateQuery(new ObjectRoleAtom(P, Z, X))));
		// the same without the optimisation: z is still taken as unbound
		DLLContext.disableOpt();
		// Only B(x) is checked here, not the whole set of rewritten queries.
		assertEquals(true, new Reformulator().reformulate(tbox,
				reformulateQuery(new ObjectRoleAtom(P, Z, X))).contains(reformulateQuery(atom(B, X))));
		DLLContext.enableOpt();

		// V ⊑ U adds V(x,y). In the next check the annotation atom passes unchanged, and the int
		// literals built through the Datatype constructor and through XSDint must compare equal.
		assertEquals(queries(reformulateQuery(new DataRoleAtom(U, X, Y)), reformulateQuery(new DataRoleAtom(V, X, Y))),
				new Reformulator().reformulate(tbox, reformulateQuery(new DataRoleAtom(U, X, Y))));
		// atoms built apart from the same parts are equal
		assertEquals(queries(reformulateQuery(new DataRoleAtom(U, X, literal("1", new Datatype(Datatype.XSD + "int"))),
				new AnnotationRoleAtom(annotationRole("C"), X, Y)), reformulateQuery(new DataRoleAtom(V, X,
				literal("1", Datatype.XSDint)), new AnnotationRoleAtom(annotationRole("C"), X, Y))),
				new Reformulator().reformulate(tbox, reformulateQuery(new DataRoleAtom(U, X, literal("1",
				Datatype.XSDint)), new AnnotationRoleAtom(annotationRole("C"), X, Y))));
	}

	@Test
	public void atomsThatUnifyThroughTheExistentialVariableAreMerged() {
		DLLTBox tbox = new DLLTBox();
		// A ⊑ ∃R is what lets the merged atom R(x,_) be rewritten to A(x).
		tbox.addInclusion(A, existential(R));

		// R(x,w),R(z,w): z is unbound, so R(_,w) follows from R(x,w), and then w is unbound too
		Set<ConjunctiveQuery> result = new Reformulator().reformulate(tbox,
				reformulateQuery(new ObjectRoleAtom(R, X, W), new ObjectRoleAtom(R, Z, W)));
		assertEquals(true, result.contains(reformulateQuery(atom(A, X))));
		// The merge leaves exactly three queries in the result, one of them A(x).
		assertEquals(3, result.size());
	}

	@Test
	public void domainsAndRangesDropImpliedAtomsOnlyWhenOptimizing() {
		DLLTBox tbox = new DLLTBox();
		tbox.addInclusion(existential(P), A);
		// These two inclusions give P a domain of A and a range of B.
		tbox.addInclusion(existential(inverseOf(P)), B);
		ConjunctiveQuery q = reformulateQuery(new ObjectRoleAtom(P, X, Y), atom(A, X), atom(B, Y));

		// With the optimisation on, A(x) and B(y) both follow from P(x,y), so only the role atom
		// is kept.
		assertEquals(reformulateQuery(new ObjectRoleAtom(P, X, Y)), new Simplifier().simplify(tbox, q));
		// z is left in P(x,z) alone once B(z) is dropped
		ConjunctiveQuery dropped = reformulateQuery(new ObjectRoleAtom(P, X, Z), atom(B, Z));
		dropped.remove(atom(B, Z));
		// After the removal, z occurs once, so it counts as unbound.
		assertEquals(false, dropped.isBound(Z));
		DLLContext.disableOpt();
		// With the optimisation off, the query comes back with no atom dropped.
		assertEquals(q, new Simplifier().simplify(tbox, q));
	}
}
