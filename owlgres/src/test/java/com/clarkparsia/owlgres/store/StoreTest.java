/*
 * Runs the same store scenarios on Derby, PostgreSQL and their sameAs variants, one test instance
 * per DatabaseType. Before each test, setUp creates the store, formats it, loads the shared TBox
 * and takes the KB. The tests then add assertions and check query answers, consistency, statistics
 * and read-back. Some tests open a second, reading store on the same database through open(true).
 * The optimisation flags in DLLContext are global; setUp and tearDown both switch the main one
 * back on. PostgreSQL runs need a reachable server, and tests with PostgreSQL-only steps stop
 * early elsewhere through assumeTrue.
 */
package com.clarkparsia.owlgres.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLContext;
import com.clarkparsia.owlgres.DLLException;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.abox.DLLABoxAssertion;
import com.clarkparsia.owlgres.abox.DLLConceptAssertion;
import com.clarkparsia.owlgres.abox.DLLConstantAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLDataRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectAnnotationAssertion;
import com.clarkparsia.owlgres.abox.DLLObjectRoleAssertion;
import com.clarkparsia.owlgres.abox.DLLSameIndividualAssertion;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.connection.StoreConnection;
import com.clarkparsia.owlgres.store.formatter.Formatter;
import com.clarkparsia.owlgres.store.formatter.impl.FormatterABox;
import com.clarkparsia.owlgres.store.formatter.impl.FormatterABoxSameAs;
import com.clarkparsia.owlgres.store.impl.InclusionIdConverter;
import com.clarkparsia.owlgres.store.impl.StoreBase;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.query.Datatype;

import static com.clarkparsia.owlgres.util.QueryFactory.atom;
import static com.clarkparsia.owlgres.util.QueryFactory.distVar;
import static com.clarkparsia.owlgres.util.QueryFactory.reformulateQuery;
import static com.clarkparsia.owlgres.util.QueryFactory.theExistentialVar;
import static com.clarkparsia.owlgres.util.TermFactory.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The store jobs on every DatabaseType. PostgreSQL is reached with the system properties pg.host,
 * pg.user and pg.password (default localhost, postgres, none).
 */
@RunWith(Parameterized.class)
public class StoreTest {

	static final DLLAtomic PERSON = atomic("Person"), STUDENT = atomic("Student"),
			TEACHER = atomic("Teacher"), COURSE = atomic("Course");
	static final DLLBasicObjectRole TEACHES = objectRole("teaches"), KNOWS = objectRole("knows"),
			HAS_TUTOR = objectRole("hasTutor");
	static final DLLDataRole NAME = dataRole("name"), GIVEN_NAME = dataRole("givenName");
	static final DLLAnnotationRoleBase COMMENT = annotationRole("comment");
	static final Variable X = distVar("x"), Y = distVar("y");

	/**
	 * The id in the first column names each run, and the constructor receives both columns in the
	 * same order.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> types() {
		List<Object[]> ret = new ArrayList<Object[]>();
		for (DatabaseType t : Arrays.asList(DatabaseType.Derby, DatabaseType.DerbySameAs,
				DatabaseType.PostgreSQL, DatabaseType.PostgreSQLSameAs)) {
			ret.add(new Object[] { t.getId(), t });
		}
		return ret;
	}

	private final DatabaseType type;
	private final boolean sameAs;
	private Store store;
	private DLLKB kb;

	public StoreTest(String id, DatabaseType type) {
		this.type = type;
		// A type counts as a sameAs type by the suffix of its id alone. This choice picks the
		// PostgreSQL database, the ABox formatter and whether sameAs assertions are accepted.
		this.sameAs = id.endsWith("SameAs");
	}

	/**
	 * A fresh TBox is built on every call, so readBackGivesTheLoadedTBox can call prepare on its
	 * copy without touching the one loaded in setUp. The inclusions make anyone who teaches a
	 * Teacher and so a Person, make whatever is taught a Course, and make courses disjoint from
	 * persons.
	 */
	static DLLTBox tbox() {
		DLLTBox tbox = new DLLTBox();
		for (DLLAtomic a : Arrays.asList(PERSON, STUDENT, TEACHER, COURSE)) {
			tbox.addAtomic(a);
		}
		for (DLLBasicObjectRole r : Arrays.asList(TEACHES, KNOWS, HAS_TUTOR)) {
			tbox.addRole(r);
		}
		tbox.addRole(NAME);
		tbox.addRole(GIVEN_NAME);
		tbox.addRole(COMMENT);
		tbox.addInclusion(STUDENT, PERSON);
		tbox.addInclusion(existential(TEACHES), TEACHER);
		tbox.addInclusion(TEACHER, PERSON);
		tbox.addInclusion(existential(inverseOf(TEACHES)), COURSE);
		tbox.addInclusion(COURSE, negationOf(PERSON));
		tbox.addInclusion(HAS_TUTOR, inverseOf(KNOWS));
		tbox.addInclusion(GIVEN_NAME, NAME);
		return tbox;
	}

	private Store open(boolean read) {
		// Derby databases live under target, one per type. PostgreSQL uses one database for the
		// plain types and one for the sameAs types.
		String db = type.getId().startsWith("Derby") ? "target/kb-" + type.getId()
				: sameAs ? "kb_sameas_test" : "kb_test";
		String host = System.getProperty("pg.host", "localhost");
		String user = System.getProperty("pg.user", "postgres");
		// Without the pg.password property, the password passed on is null.
		String password = System.getProperty("pg.password");
		// read opens the existing database written by this test's store, while create is the call
		// used before format in setUp.
		return read ? StoreFactory.read(type, host, db, user, password)
				: StoreFactory.create(type, host, db, user, password);
	}

	@Before
	public void setUp() {
		// Set at the start as well as in tearDown, so each run starts with the optimisation on.
		DLLContext.enableOpt();
		store = open(false);
		// format runs before load, and getKB after it, the same order every test in this file
		// follows when it reloads a TBox.
		store.format();
		store.load(tbox());
		kb = store.getKB();
	}

	@After
	public void tearDown() {
		DLLContext.enableOpt();
		store.close();
	}

	private void addFacts() {
		// Eight assertions are added, but assertionsAreAddedOnceAndCleared expects an ABox size of
		// 6, so the two annotation assertions are not counted there. ann has only givenName, bob's
		// name has a language tag, and carl's has a datatype.
		kb.addAssertions(new DLLConceptAssertion(STUDENT, individual("ann")),
				new DLLObjectRoleAssertion(TEACHES, individual("bob"), individual("algebra")),
				new DLLObjectRoleAssertion(HAS_TUTOR, individual("ann"), individual("bob")),
				new DLLDataRoleAssertion(GIVEN_NAME, individual("ann"), literal("Ann")),
				new DLLDataRoleAssertion(NAME, individual("bob"), literal("Bob", "en")),
				new DLLDataRoleAssertion(NAME, individual("carl"), literal("Carl", Datatype.XSDstring)),
				new DLLObjectAnnotationAssertion(COMMENT, individual("ann"), individual("bob")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("ann"), literal("a note")));
	}

	/** The answers as strings, one "x" or "x,y" entry per row. */
	static Set<String> answers(QueryResultSet rs, Variable... vars) {
		Set<String> ret = new HashSet<String>();
		for (String row : rows(rs, vars)) {
			// A row that repeats fails the test, so every caller also checks that the store
			// returns no duplicate answers.
			assertTrue("duplicate row " + row, ret.add(row));
		}
		return ret;
	}

	static List<String> rows(QueryResultSet rs, Variable... vars) {
		List<String> ret = new ArrayList<String>();
		while (rs.hasNext()) {
			Map<Variable, Object> row = rs.next();
			StringBuffer buf = new StringBuffer();
			for (Variable v : vars) {
				// Values are joined with commas in the order of vars, and a variable missing from
				// the row prints as null. The expected sets show literals as bare text, such as
				// Bob without its language tag.
				buf.append(buf.length() > 0 ? "," : "").append(row.get(v));
			}
			ret.add(buf.toString());
		}
		return ret;
	}

	static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	private Set<String> persons() {
		return answers(kb.query(reformulateQuery(atom(PERSON, X))), X);
	}

	@Test
	public void readBackGivesTheLoadedTBox() {
		// This is a second store on the same database, which reads back the TBox that setUp wrote.
		StoreBase read = (StoreBase) open(true);
		DLLTBox loaded = tbox();
		// The fresh TBox is prepared so that it compares equal to the TBox the store reads back.
		loaded.prepare();
		assertEquals(loaded, read.getTBox());
		// Student ⊑ Person and Course ⊑ ¬Person give Student ⊑ ¬Course
		assertTrue(read.getTBox().getNegativeInclusions().get(STUDENT).contains(COURSE));

		// exists inv(R) is written as minus the id of R and read back as such
		InclusionIdConverter ids = new InclusionIdConverter(read);
		// Suppose teaches has id 7. Then both ∃teaches⁻ and teaches⁻ map to -7, -7 maps back to
		// ∃teaches⁻ as a concept and to teaches⁻ as a role, and 7 maps back to ∃teaches.
		int teaches = ids.getId(TEACHES);
		assertEquals(-teaches, (int) ids.getId(existential(inverseOf(TEACHES))));
		assertEquals(-teaches, (int) ids.getId(inverseOf(TEACHES)));
		assertEquals(existential(inverseOf(TEACHES)), read.getConceptFromInclusionId(-teaches));
		assertEquals(existential(TEACHES), read.getConceptFromInclusionId(teaches));
		assertEquals(inverseOf(TEACHES), read.getObjectRoleFromInclusionId(-teaches));

		// Ax ⊑ Bx, Bx ⊑ ¬Cx give Ax ⊑ ¬Cx beside the stated Ax ⊑ Cx: Ax has no instance
		DLLTBox unsatisfiable = new DLLTBox();
		DLLAtomic a = atomic("Ax"), b = atomic("Bx"), c = atomic("Cx"), d = atomic("Dx");
		for (DLLAtomic concept : Arrays.asList(a, b, c, d)) {
			unsatisfiable.addAtomic(concept);
		}
		// Dx ⊑ Bx makes any Dx a Bx and so not a Cx.
		unsatisfiable.addInclusion(a, b);
		unsatisfiable.addInclusion(a, c);
		unsatisfiable.addInclusion(b, negationOf(c));
		unsatisfiable.addInclusion(d, b);
		store.format();
		store.load(unsatisfiable);
		store.getKB().addAssertions(new DLLConceptAssertion(d, individual("d")),
				new DLLConceptAssertion(c, individual("c")));
		assertTrue(store.getKB().isConsistent());
		// Making c a Dx gives it Bx and so ¬Cx, which conflicts with the assertion Cx(c).
		store.getKB().addAssertions(new DLLConceptAssertion(d, individual("c")));
		assertFalse(store.getKB().isConsistent());
		// The reading store reloads the TBox from the database, not from this object.
		assertEquals(unsatisfiable, open(true).getKB().getTBox());

		// a write that fails midway leaves no names behind
		DLLTBox undeclared = new DLLTBox();
		undeclared.addAtomic(COURSE);
		undeclared.addInclusion(COURSE, atomic("Undeclared"));
		store.format();
		try {
			store.load(undeclared);
			// AssertionError is not a DLLException, so it escapes the catch when load succeeds.
			throw new AssertionError("inclusion of a concept the TBox does not declare");
		} catch (DLLException e) {
			// The read-back TBox must be empty, with no concept or role left over from the failed
			// load.
			assertEquals(new DLLTBox(), open(true).getKB().getTBox());
		}
	}

	@Test
	public void assertionsAreAddedOnceAndCleared() {
		addFacts();
		assertEquals(6, kb.getABox().size());
		addFacts();
		// The same eight assertions a second time leave the size at 6, so repeated assertions add
		// no rows.
		assertEquals(6, kb.getABox().size());
		// Only ann is asserted a Student, which gives a selectivity of 1.
		assertEquals(1, (int) kb.getTBox().getStatisticsHandler().selectivity(STUDENT));
		try {
			kb.addAssertions(new DLLConceptAssertion(atomic("Unknown"), individual("ann")));
			throw new AssertionError("assertion on a concept the store has no id for");
		} catch (DLLException e) {
			// The failure message must name the concept that has no id.
			assertTrue(e.getMessage().contains("Unknown"));
		}
		kb.getABox().clear();
		assertEquals(0, kb.getABox().size());
		// After clear, even TBox inference finds no persons.
		assertEquals(set(), persons());
	}

	@Test
	public void queriesAreAnsweredWithTheTBox() {
		addFacts();
		// The first pass runs with the optimisation on. disableOpt at the end of that pass makes
		// the second pass repeat the same checks without it, and enableOpt follows the loop.
		for (int pass = 0; pass < 2; pass++) {
			// ann is a Student, and bob is a Teacher through ∃teaches ⊑ Teacher, so both are
			// Persons. carl has only a name, and algebra is a Course, which is disjoint from
			// Person.
			assertEquals(set("ann", "bob"), persons());
			assertEquals(set("algebra"), answers(kb.query(reformulateQuery(atom(COURSE, Y))), Y));
			// knows(bob,ann) is never asserted; it follows from hasTutor(ann,bob).
			assertEquals(set("bob,ann"),
					answers(kb.query(reformulateQuery(new ObjectRoleAtom(KNOWS, X, Y))), X, Y));
			// ann is found through givenName ⊑ name, and the language tag and datatype do not show
			// in the printed values.
			assertEquals(set("ann,Ann", "bob,Bob", "carl,Carl"),
					answers(kb.query(reformulateQuery(new DataRoleAtom(NAME, X, Y))), X, Y));
			// Both the object annotation, bob, and the constant annotation, a note, come back as
			// the y value.
			assertEquals(set("ann,bob", "ann,a note"), answers(kb.query(
					reformulateQuery(new AnnotationRoleAtom(COMMENT, X, Y)), Arrays.asList(X, Y)), X, Y));
			DLLContext.disableOpt();
		}
		DLLContext.enableOpt();

		Query ordered = new Query(reformulateQuery(atom(PERSON, X)));
		ordered.setDistinct(true);
		ordered.setOrderBy(Arrays.asList(new OrderCondition(X, "DESC")));
		// DISTINCT removes repeats from the rewritten queries, and ordering by x descending puts
		// bob before ann.
		assertEquals(Arrays.asList("bob", "ann"), rows(kb.query(ordered), X));

		// LIMIT and OFFSET are PostgreSQL's syntax
		assumeTrue(type.getId().startsWith("PostgreSQL"));
		ordered.setLimit(1);
		ordered.setOffset(1);
		// OFFSET 1 skips bob in the descending list, and LIMIT 1 keeps ann.
		assertEquals(Arrays.asList("ann"), rows(kb.query(ordered), X));
	}

	/**
	 * The subject and object may each be a variable or a constant, and vars lists the variables
	 * projected and printed.
	 */
	private Set<String> comments(QueryIndividual subject, QueryAnnotation object, Variable... vars) {
		return answers(kb.query(reformulateQuery(new AnnotationRoleAtom(COMMENT, subject, object)),
				Arrays.asList(vars)), vars);
	}

	@Test
	public void annotationConstantsMatchTheirValue() {
		kb.addAssertions(new DLLConstantAnnotationAssertion(COMMENT, individual("ann"), literal("Anna", "de")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("dora"), literal("Dora", "de")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("algebra"), literal("101", Datatype.XSDint)),
				new DLLConstantAnnotationAssertion(COMMENT, individual("logic"), literal("102", Datatype.XSDint)));
		// Dora also has a comment tagged de, but only the value Anna matches, so only ann is
		// returned. Likewise 101 typed int matches algebra and not logic's 102.
		assertEquals(set("ann"), comments(X, new DLLAnnotationLiteral("Anna", "de"), X));
		assertEquals(set("algebra"), comments(X, new DLLAnnotationLiteral("101", Datatype.XSDint), X));
	}

	@Test
	public void annotationAtomsAreTypedInEachRewrittenQuery() {
		// Person(x) is rewritten into queries over Person, Student, Teacher and teaches. Each one
		// must keep the comment atom: ann gets her comment as a Student, and dora gets two
		// comments, one constant and one object, as a Teacher.
		kb.addAssertions(new DLLConceptAssertion(STUDENT, individual("ann")),
				new DLLConceptAssertion(TEACHER, individual("dora")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("ann"), literal("note")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("dora"), literal("hi")),
				new DLLObjectAnnotationAssertion(COMMENT, individual("dora"), individual("bob")));
		// every query of the rewriting gets its constant version
		assertEquals(set("ann,note", "dora,hi", "dora,bob"), answers(kb.query(reformulateQuery(atom(PERSON, X),
				new AnnotationRoleAtom(COMMENT, X, Y)), Arrays.asList(X, Y)), X, Y));

		// the object of an object role names an individual, so the annotation is no constant
		kb.addAssertions(new DLLObjectRoleAssertion(TEACHES, individual("bob"), individual("algebra")),
				new DLLObjectAnnotationAssertion(COMMENT, individual("ann"), individual("algebra")));
		// teaches(_,y) binds y only to algebra. ann's comment on algebra matches, but dora's
		// comment on bob does not, because nobody teaches bob.
		assertEquals(set("ann,algebra"), answers(kb.query(reformulateQuery(new ObjectRoleAtom(TEACHES,
				theExistentialVar(), Y), new AnnotationRoleAtom(COMMENT, X, Y)), Arrays.asList(X, Y)), X, Y));
	}

	@Test
	public void formattingAgainLeavesNoStaleIds() {
		DLLIndividual ann = individual("ann");
		// b1 is a Teacher, and ann a Student, so both answer as Persons under the first TBox.
		kb.addAssertions(new DLLConceptAssertion(STUDENT, ann), new DLLConceptAssertion(TEACHER, individual("b1")));
		assertEquals(set("ann", "b1"), persons());

		DLLTBox books = new DLLTBox();
		DLLAtomic book = atomic("Book"), author = atomic("Author");
		books.addAtomic(book);
		books.addAtomic(author);
		store.format();
		store.load(books);
		// ann now has a concept from the new TBox, and the answers must show only assertions made
		// after the reformat.
		kb.addAssertions(new DLLConceptAssertion(book, individual("newbook")), new DLLConceptAssertion(author, ann));
		assertEquals(set("ann"), answers(kb.query(reformulateQuery(atom(author, X))), X));
		assertEquals(set("newbook"), answers(kb.query(reformulateQuery(atom(book, X))), X));
		try {
			kb.addAssertions(new DLLConceptAssertion(STUDENT, ann));
			throw new AssertionError("assertion on a concept of the old TBox");
		} catch (DLLException e) {
			// Student has no id after the reformat, and the message must name it.
			assertTrue(e.getMessage().contains("Student"));
		}

		// the ABox keys can be dropped and added again; their names are PostgreSQL's
		assumeTrue(type.getId().startsWith("PostgreSQL"));
		StoreConnection connection = ((StoreBase) store).getStoreConnection();
		// The formatter matches the ABox layout of the sameAs or plain store, and the keys must
		// drop and be recreated on a store that already holds rows.
		Formatter abox = sameAs ? new FormatterABoxSameAs(connection) : new FormatterABox(connection);
		abox.dropKeys();
		abox.addKeys();
	}

	@Test
	public void booleanQueriesTellWhetherTheyHold() {
		addFacts();
		// The atom has no variable, so a single row means the query holds.
		assertTrue(kb.query(reformulateQuery(atom(PERSON, individual("ann")))).hasNext());
		Query fails = new Query(reformulateQuery(atom(PERSON, individual("algebra"))));
		fails.setDistinct(true);
		// algebra is a Course, and courses are disjoint from persons, so there is no row.
		assertFalse(kb.query(fails).hasNext());
	}

	@Test
	public void negativeInclusionsDecideConsistency() {
		addFacts();
		assertTrue(kb.isConsistent());
		// algebra is a Course through teaches. Asserting Student makes it a Person, against Course
		// ⊑ ¬Person.
		kb.addAssertions(new DLLConceptAssertion(STUDENT, individual("algebra")));
		assertFalse(kb.isConsistent());
	}

	@Test
	public void statisticsPruneQueriesWithoutChangingAnswers() {
		addFacts();
		((StoreBase) store).updateStatistics();

		// The statistics written by updateStatistics are read back through a second store.
		StoreBase read = (StoreBase) open(true);
		assertEquals(1, (int) read.getTBox().getStatisticsHandler().selectivity(STUDENT));
		// Teacher has no asserted instance; bob is a Teacher only by inference, so its count is 0.
		// comment counts the two annotation assertions.
		assertEquals(0, (int) read.getTBox().getStatisticsHandler().selectivity(TEACHER));
		assertEquals(2, (int) read.getTBox().getStatisticsHandler().selectivity(COMMENT));

		Query pruned = new Query(reformulateQuery(atom(PERSON, X)));
		assertEquals(set("ann", "bob"), answers(read.getKB().query(pruned), X));
		// With selectivity pruning off, the same query is rewritten into more queries, yet it must
		// give the same answers.
		DLLContext.disableSelOpt();
		Query full = new Query(reformulateQuery(atom(PERSON, X)));
		assertEquals(set("ann", "bob"), answers(read.getKB().query(full), X));
		assertTrue(pruned.getReformulatedQueries().size() < full.getReformulatedQueries().size());
	}

	@Test
	public void sameIndividualsShareTheirFacts() {
		addFacts();
		DLLABoxAssertion same = new DLLSameIndividualAssertion(individual("dave"), individual("eve"));
		// Plain types must refuse sameAs with StoreUnsupportedException, and the test ends there
		// for them.
		if (!sameAs) {
			try {
				kb.addAssertions(same);
				throw new AssertionError("sameAs accepted by " + type.getId());
			} catch (StoreUnsupportedException e) {
				return;
			}
		}
		// dave is a Student, so eve, the same individual, is one too. hal teaches geometry, so hal
		// and gina are Teachers and geometry is a Course.
		kb.addAssertions(new DLLConceptAssertion(STUDENT, individual("dave")), same,
				new DLLSameIndividualAssertion(individual("gina"), individual("hal")),
				new DLLObjectRoleAssertion(TEACHES, individual("hal"), individual("geometry")));
		assertEquals(set("ann", "bob", "dave", "eve", "gina", "hal"), persons());
		assertEquals(set("algebra", "geometry"), answers(kb.query(reformulateQuery(atom(COURSE, Y))), Y));
	}

	@Test
	public void sameIndividualsShareTheirAnnotations() {
		assumeTrue(sameAs);
		kb.addAssertions(new DLLSameIndividualAssertion(individual("ann"), individual("dave")),
				new DLLConstantAnnotationAssertion(COMMENT, individual("dave"), literal("tutor")),
				new DLLObjectAnnotationAssertion(COMMENT, individual("dave"), individual("bob")));
		// ann and dave are the same, so dave's two comments are returned for both subjects.
		assertEquals(set("ann,tutor", "dave,tutor", "ann,bob", "dave,bob"), comments(X, Y, X, Y));
		assertEquals(set("tutor", "bob"), comments(individual("dave"), Y, Y));

		// rows of eve that the merge makes equal to those of ann
		kb.addAssertions(new DLLConstantAnnotationAssertion(COMMENT, individual("eve"), literal("tutor")),
				new DLLObjectAnnotationAssertion(COMMENT, individual("eve"), individual("bob")),
				new DLLObjectAnnotationAssertion(COMMENT, individual("bob"), individual("eve")),
				new DLLSameIndividualAssertion(individual("dave"), individual("eve")));
		assertEquals(set("tutor", "bob"), comments(individual("eve"), Y, Y));
		assertEquals(set("ann", "dave", "eve"), comments(individual("bob"), Y, Y));
	}
}
