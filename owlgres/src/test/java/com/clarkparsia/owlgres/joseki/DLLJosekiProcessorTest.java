/*
 * Tests SPARQL answering through DLLJosekiProcessor against a small Derby knowledge base that is
 * built once for the whole class. setUp formats the store, loads a TBox, adds facts, and hands the
 * KB to the processor through the static setKB. Every test and every processor instance therefore
 * shares that one KB until tearDown closes the store. Queries run either through exec, which
 * writes XML results, or through select, which reads the ?x column via getQueryExecution. The
 * tests cover answers inferred from the TBox, FILTER, DISTINCT, ORDER BY, LIMIT and OFFSET, and
 * constructs that must be refused with a DLLException.
 */
package com.clarkparsia.owlgres.joseki;

import static com.clarkparsia.owlgres.util.TermFactory.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.clarkparsia.owlgres.DLLException;
import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.DatabaseType;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.StoreFactory;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DLLJosekiProcessorTest {

	static final String EX = "http://example.org/";
	/**
	 * Prepended to every query, so the query strings can write ex: terms without declaring the
	 * prefix.
	 */
	static final String PREFIX = "PREFIX ex: <" + EX + ">\n";
	static Store store;

	@BeforeClass
	public static void setUp() {
		// Every individual IRI starts with EX, which lets select strip EX to leave a short name
		// such as ann.
		DLLAtomic person = atomic(EX + "Person"), student = atomic(EX + "Student"), course = atomic(EX + "Course");
		DLLBasicObjectRole knows = objectRole(EX + "knows"), hasTutor = objectRole(EX + "hasTutor"),
				teaches = objectRole(EX + "teaches");
		DLLDataRole name = dataRole(EX + "name");
		DLLTBox tbox = new DLLTBox();
		tbox.addAtomic(person);
		tbox.addAtomic(student);
		tbox.addAtomic(course);
		tbox.addRole(teaches);
		tbox.addRole(knows);
		tbox.addRole(hasTutor);
		tbox.addRole(name);
		// Student ⊑ Person makes ann and carl persons. hasTutor ⊑ knows⁻ turns hasTutor(ann,bob)
		// into knows(bob,ann). ∃teaches⁻ ⊑ Course makes algebra a course.
		tbox.addInclusion(student, person);
		tbox.addInclusion(hasTutor, inverseOf(knows));
		tbox.addInclusion(existential(inverseOf(teaches)), course);

		// format empties the Derby database under target, so facts from an earlier run cannot add
		// rows; the TBox must be loaded before getKB is called.
		store = StoreFactory.create(DatabaseType.Derby, "target/kb-joseki");
		store.format();
		store.load(tbox);
		DLLKB kb = store.getKB();
		// ann has two names, Ann and Annie, so any pattern that joins on ex:name yields ann twice.
		kb.addAssertions(new DLLConceptAssertion(student, individual(EX + "ann")),
				new DLLConceptAssertion(student, individual(EX + "carl")),
				new DLLObjectRoleAssertion(hasTutor, individual(EX + "ann"), individual(EX + "bob")),
				new DLLObjectRoleAssertion(teaches, individual(EX + "bob"), individual(EX + "algebra")),
				new DLLObjectRoleAssertion(teaches, individual(EX + "carl"), individual(EX + "algebra")),
				new DLLDataRoleAssertion(name, individual(EX + "ann"), literal("Ann")),
				new DLLDataRoleAssertion(name, individual(EX + "ann"), literal("Annie")),
				new DLLDataRoleAssertion(name, individual(EX + "bob"), literal("Bob")),
				new DLLDataRoleAssertion(name, individual(EX + "carl"), literal("Carl")));
		// The KB is held statically, so the processors created later in select and in the tests
		// answer from this KB.
		DLLJosekiProcessor.setKB(kb);
	}

	@AfterClass
	public static void tearDown() {
		store.close();
	}

	static List<String> select(String sparql) {
		// No dataset is passed; the answers are expected to come from the KB registered in setUp.
		ResultSet rs = new DLLJosekiProcessor().getQueryExecution(QueryFactory.create(PREFIX + sparql), null)
				.execSelect();
		List<String> rows = new ArrayList<String>();
		while (rs.hasNext()) {
			rows.add(rs.next().get("x").toString().substring(EX.length()));
		}
		// Checked after reading the rows: the projection must be exactly ?x, even when the pattern
		// binds other variables.
		assertEquals("[x]", rs.getResultVars().toString());
		return rows;
	}

	@Test
	public void answersSelectQueriesWithTheTBox() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Persons are ann and carl. Only ann has a knower, bob, through the hasTutor inclusion.
		// The single row is therefore x=ann, y=bob, and carl appears nowhere in the XML.
		new DLLJosekiProcessor().exec(PREFIX + "SELECT ?x ?y WHERE { ?x a ex:Person . ?y ex:knows ?x }", out);
		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("<uri>" + EX + "ann</uri>"));
		assertTrue(xml, xml.contains("<uri>" + EX + "bob</uri>"));
		assertFalse(xml, xml.contains("carl"));
	}

	/**
	 * Trace of the first query: only ann and carl are persons. Carl is dropped by the filter, and
	 * ann's two names Ann and Annie both pass, giving ann twice. The DISTINCT query also admits
	 * bob, who has a name but is no person. Sorted by ?x this gives ann, bob, and OFFSET 1 LIMIT 1
	 * leaves bob.
	 */
	@Test
	public void filtersAreEvaluatedOnTheAnswers() {
		// ?n is filtered but not projected
		assertEquals("[ann, ann]", select("SELECT ?x WHERE { ?x a ex:Person . ?x ex:name ?n FILTER (?n != \"Carl\") }").toString());

		String distinct = "SELECT DISTINCT ?x WHERE { ?x ex:name ?n FILTER (?n != \"Carl\") } ORDER BY ?x";
		assertEquals("[ann, bob]", select(distinct).toString());
		assertEquals("[bob]", select(distinct + " LIMIT 1 OFFSET 1").toString());
	}

	/**
	 * Both bob and carl teach algebra, yet the expected answer holds algebra only once.
	 */
	@Test
	public void solutionsOfFullyProjectedPatternsAreNotRepeated() {
		// the rewriting leaves teaches(_, x), whose rows repeat algebra
		assertEquals("[algebra]", select("SELECT ?x WHERE { ?x a ex:Course }").toString());
	}

	@Test
	public void refusesWhatTheKnowledgeBaseCannotExpress() {
		// Each string must be refused: ASK, OPTIONAL, an undeclared property, a variable
		// predicate, a variable class, ORDER BY on an unprojected variable, GROUP BY with HAVING,
		// and an aggregate in the projection.
		for (String sparql : new String[] { "ASK { ?x a ex:Person }",
				"SELECT ?x WHERE { ?x a ex:Person OPTIONAL { ?x ex:name ?n } }",
				"SELECT ?x WHERE { ?x ex:unknown ?y }", "SELECT ?x WHERE { ?x ?p ?y }",
				"SELECT ?x WHERE { ?x a ?c }", "SELECT ?x WHERE { ?x ex:name ?n } ORDER BY ?n",
				"SELECT ?x WHERE { ?x ex:name ?n } GROUP BY ?x HAVING (COUNT(?n) > 1)",
				"SELECT (COUNT(?n) AS ?x) WHERE { ?y ex:name ?n }" }) {
			try {
				select(sparql);
				// fail throws AssertionError, not DLLException, so an accepted query is not
				// swallowed by the empty catch.
				fail("accepted: " + sparql);
			} catch (DLLException e) {
			}
		}
	}
}
