/*
 * Runs a demonstration against a database-backed store. It builds and formats the store from the
 * command-line arguments, loads a TBox of classes, roles and inclusions, and asserts facts about
 * ann, bob and algebra. It then asks the KB directly for every Person and asks through SPARQL for
 * every Course. Last, it checks two axioms against a fragment that accepts sub-class axioms and
 * prints the explanation.
 */
package com.clarkparsia.owlgres.example;

import static com.clarkparsia.owlgres.util.QueryFactory.atom;
import static com.clarkparsia.owlgres.util.QueryFactory.distVar;
import static com.clarkparsia.owlgres.util.QueryFactory.reformulateQuery;
import static com.clarkparsia.owlgres.util.TermFactory.*;

import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.expchk.ExpressivityChecker;
import com.clarkparsia.owlgres.expchk.FragmentBase;
import com.clarkparsia.owlgres.joseki.DLLJosekiProcessor;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.store.DatabaseType;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFactory;
import com.clarkparsia.owlgres.tbox.DLLTBox;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.semanticweb.owl.model.OWLAxiom;
import org.semanticweb.owl.model.OWLImportsDeclaration;
import org.semanticweb.owl.model.OWLSubClassAxiom;

/**
 * Builds a small knowledge base in a store, queries it directly and through SPARQL, and checks a
 * small ontology against a fragment that admits sub-class axioms.
 *
 * Arguments: DatabaseType database [host [user [password]]]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The database type and the database name are required; host, user and password are
		// optional and positional.
		if (args.length < 2) {
			System.err.println("Usage: Example <Derby|DerbySameAs|PostgreSQL|PostgreSQLSameAs> <database> [host [user [password]]]");
			System.exit(1);
		}
		// Each optional argument stays null when absent, so with two to four arguments the later
		// settings are simply passed as null.
		String host = args.length > 2 ? args[2] : null;
		String user = args.length > 3 ? args[3] : null;
		String password = args.length > 4 ? args[4] : null;

		Store store = StoreFactory.create(DatabaseType.create(args[0]), host, args[1], user, password);
		// The store is formatted before the TBox is loaded into it and before the KB is taken from
		// it.
		store.format();

		String ex = "http://example.org/";
		DLLAtomic person = atomic(ex + "Person"), student = atomic(ex + "Student"), course = atomic(ex + "Course");
		DLLBasicObjectRole teaches = objectRole(ex + "teaches"), lectures = objectRole(ex + "lectures");
		DLLTBox tbox = new DLLTBox();
		tbox.addAtomic(person);
		tbox.addAtomic(student);
		tbox.addAtomic(course);
		tbox.addRole(teaches);
		tbox.addRole(lectures);
		tbox.addInclusion(student, person);                          // Student ⊑ Person
		tbox.addInclusion(existential(teaches), person);             // domain of teaches
		tbox.addInclusion(existential(inverseOf(teaches)), course);  // range of teaches
		tbox.addInclusion(lectures, teaches);                        // lectures ⊑ teaches
		tbox.addInclusion(course, negationOf(person));               // Course ⊑ ¬Person
		store.load(tbox);

		DLLKB kb = store.getKB();
		// Under the inclusions above, ann is a Person because Student ⊑ Person. Bob lectures
		// algebra, so through lectures ⊑ teaches he teaches it, which makes bob a Person by the
		// domain inclusion and algebra a Course by the range inclusion.
		kb.addAssertions(new DLLConceptAssertion(student, individual(ex + "ann")),
				new DLLObjectRoleAssertion(lectures, individual(ex + "bob"), individual(ex + "algebra")));

		Variable x = distVar("x");
		System.out.println("Person(?x):");
		// The atom Person(?x) is reformulated into a query and evaluated by the KB; the entailed
		// answers are ann and bob, neither of whom is asserted as a Person.
		QueryResultSet answers = kb.query(reformulateQuery(atom(person, x)));
		while (answers.hasNext()) {
			System.out.println("  " + answers.next().get(x));
		}
		// No individual is entailed to be both a Course and a Person, so the disjointness Course ⊑
		// ¬Person meets no clash.
		System.out.println("consistent: " + kb.isConsistent());

		String sparql = "PREFIX ex: <" + ex + "> SELECT ?c WHERE { ?c a ex:Course }";
		System.out.println(sparql);
		// The processor gets the KB through a static setter before exec runs the SPARQL text and
		// writes the answer to standard output.
		DLLJosekiProcessor.setKB(kb);
		new DLLJosekiProcessor().exec(sparql, System.out);

		// Both axioms define only toString, which gives each a readable text wherever it is
		// printed, for instance in an explanation message.
		Set<OWLAxiom> axioms = new LinkedHashSet<OWLAxiom>(Arrays.asList(new OWLSubClassAxiom() {
			public String toString() {
				return "SubClassOf(Student Person)";
			}
		}, new OWLImportsDeclaration() {
			public String toString() {
				return "Imports(<http://example.org/other>)";
			}
		}));
		// Only visit(OWLSubClassAxiom) is overridden, as a no-op; every other kind of axiom, the
		// imports declaration included, keeps FragmentBase's own handling.
		ExpressivityChecker checker = new ExpressivityChecker(new FragmentBase() {
			public void visit(OWLSubClassAxiom axiom) {
			}
		});
		System.out.println("ontology fits the fragment: " + checker.check(() -> axioms));
		System.out.print(checker.explain());

		store.close();
	}
}
