/*
 * Turns a parsed Jena SELECT query into the knowledge base's own Query. convert rejects anything
 * beyond one group of triple patterns and filters and hands the filter expressions to the caller.
 * It fills the distinguished-name set before building atoms, because variable() reads that set.
 * Each triple becomes one atom, chosen by looking the predicate up in the TBox. DISTINCT, ORDER
 * BY, LIMIT and OFFSET are carried over where they can be expressed, and every unsupported
 * construct raises a DLLException.
 */
package com.clarkparsia.owlgres.jena;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLException;
import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.Datatype;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.query.VariableImpl;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.tbox.DLLTBox;
import com.clarkparsia.owlgres.util.TermFactory;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.SortCondition;
import com.hp.hpl.jena.sparql.core.TriplePath;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.hp.hpl.jena.sparql.syntax.ElementPathBlock;
import com.hp.hpl.jena.sparql.syntax.ElementTriplesBlock;
import com.hp.hpl.jena.sparql.syntax.PatternVars;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Converts a SPARQL SELECT query whose pattern is a group of triple patterns and filters into a
 * conjunctive query over the names of a TBox. The filters are handed back unconverted.
 */
public class QueryConverter {
    /**
     * Resolves class and predicate URIs; a name the TBox does not know makes the conversion fail.
     */
    private DLLTBox tbox;

    /** Names of the variables that the query projects or a filter mentions. */
    private Set<String> distinguished;

    public QueryConverter(final DLLTBox tbox) {
        this.tbox = tbox;
    }

    /**
     * resultVars receives the projected variables and unconvertedConstraints every FILTER
     * expression. Anything the knowledge base can't express throws a DLLException.
     */
    public com.clarkparsia.owlgres.query.Query convert(final Query query, final Set<Variable> resultVars,
        final Set<Expr> unconvertedConstraints) {
        if (!query.isSelectType()) {
            throw new DLLException("Only SELECT queries are supported");
        }
        // Only a plain SELECT is accepted, so any grouping or aggregate fails before the pattern
        // is looked at.
        if (query.hasGroupBy() || query.hasHaving() || query.hasAggregators()) {
            throw new DLLException("GROUP BY, HAVING and aggregates are not supported");
        }
        // The top pattern must be a group; OPTIONAL, UNION and other nested elements inside it
        // reach the final else below and are rejected there.
        if (!(query.getQueryPattern() instanceof ElementGroup)) {
            throw new DLLException("Unsupported query pattern: " + query.getQueryPattern());
        }

        final List<Triple> triples = new ArrayList<Triple>();
        // Filters and triples may be interleaved in the group. Every triple is gathered first, so
        // a filter's position has no effect on the atoms.
        for (final Element e : ((ElementGroup) query.getQueryPattern()).getElements()) {
            if (e instanceof ElementFilter) {
                unconvertedConstraints.add(((ElementFilter) e).getExpr());
            }
            else if (e instanceof ElementPathBlock) {
                for (final TriplePath path : ((ElementPathBlock) e).getPattern()) {
                    // A property path that is not a single predicate cannot become an atom.
                    if (!path.isTriple()) {
                        throw new DLLException("Property paths are not supported: " + path);
                    }
                    triples.add(path.asTriple());
                }
            }
            else if (e instanceof ElementTriplesBlock) {
                for (final Iterator<Triple> i = ((ElementTriplesBlock) e).patternElts(); i.hasNext();) {
                    triples.add(i.next());
                }
            }
            else {
                throw new DLLException("Only triple patterns and filters are supported, not: " + e);
            }
        }

        // distinguished is instance state rebuilt on every call and read by variable() during atom
        // building. It must be filled here, before any atom or result variable is created.
        distinguished = new HashSet<String>(query.getResultVars());
        // Filter variables are made distinguished so that their values come back in each answer
        // for DLLQueryExecution to test.
        for (final Expr e : unconvertedConstraints) {
            for (final Var v : e.getVarsMentioned()) {
                distinguished.add(v.getVarName());
            }
        }

        final List<QueryAtom> atoms = new ArrayList<QueryAtom>();
        for (final Triple t : triples) {
            // Atoms follow the order of the triples in the pattern.
            atoms.add(atom(t));
        }
        final com.clarkparsia.owlgres.query.Query ret =
            new com.clarkparsia.owlgres.query.Query(new ConjunctiveQuery(atoms));

        // Result variables are added in projection order, which later fixes the column order of
        // the result set.
        for (final String name : query.getResultVars()) {
            resultVars.add(variable(name));
        }

        // with every pattern variable projected (a blank node is an unprojected one), no two
        // solutions are equal
        ret.setDistinct(query.isDistinct()
            || query.getProject().getVars().containsAll(PatternVars.vars(query.getQueryPattern())));
        // getOrderBy is null when the query has no ORDER BY, leaving the Query's empty list in
        // place.
        if (query.getOrderBy() != null) {
            final List<OrderCondition> orderBy = new ArrayList<OrderCondition>();
            for (final SortCondition c : query.getOrderBy()) {
                final Expr e = c.getExpression();
                // Only a bare projected variable may be sorted on, so ORDER BY ?x + 1, or an
                // unprojected ?y, is rejected.
                if (!e.isVariable() || !query.getResultVars().contains(e.getVarName())) {
                    throw new DLLException("ORDER BY is supported on projected variables only, not: " + e);
                }
                // Descending maps to DESC; every other direction, the default included, maps to
                // ASC.
                orderBy.add(new OrderCondition(variable(e.getVarName()),
                    c.getDirection() == Query.ORDER_DESCENDING ? "DESC" : "ASC"));
            }
            ret.setOrderBy(orderBy);
        }
        // Each modifier is copied only when present, so an absent one keeps the Query's default of
        // -1.
        if (query.hasLimit()) {
            ret.setLimit(query.getLimit());
        }
        if (query.hasOffset()) {
            ret.setOffset(query.getOffset());
        }
        return ret;
    }

    private QueryAtom atom(final Triple t) {
        final Node p = t.getPredicate();
        // A variable predicate cannot be resolved against the TBox, so it is rejected.
        if (!p.isURI()) {
            throw new DLLException("Only a URI is supported as predicate, not: " + p);
        }
        final QueryIndividual subject = individual(t.getSubject());
        final Node o = t.getObject();

        // For rdf:type the object must be a URI naming a TBox class, so a pattern such as ?x a ?c
        // fails as an unknown class.
        if (p.equals(RDF.type.asNode())) {
            final DLLAtomic atomic = o.isURI() ? tbox.getAtomic(o.getURI()) : null;
            if (atomic == null) {
                throw new DLLException("Unknown class: " + o);
            }
            return new AtomicAtom(atomic, subject);
        }

        // Object roles are tried first, then data roles, then annotation roles. A URI registered
        // as more than one kind resolves to the first found.
        final DLLBasicObjectRole objectRole = tbox.getObjectRole(p.getURI());
        if (objectRole != null) {
            return new ObjectRoleAtom(objectRole, subject, individual(o));
        }
        final DLLDataRole dataRole = tbox.getDataRole(p.getURI());
        if (dataRole != null) {
            return new DataRoleAtom(dataRole, subject, literal(o));
        }
        final DLLAnnotationRoleBase annotationRole = tbox.getAnnotationRole(p.getURI());
        if (annotationRole != null) {
            return new AnnotationRoleAtom(annotationRole, subject, annotation(o));
        }
        throw new DLLException("Unknown predicate: " + p);
    }

    /**
     * Projected and filtered variables are distinguished; the others, blank nodes among them, are
     * not.
     */
    private Variable variable(final String name) {
        // A variable is distinguished when it is projected or mentioned by a filter; all others,
        // blank nodes included, are not.
        return new VariableImpl(name, distinguished.contains(name));
    }

    /**
     * Individual positions accept only a variable or a URI, so a literal subject or object-role
     * object is rejected.
     */
    private QueryIndividual individual(final Node n) {
        if (n.isVariable()) {
            return variable(n.getName());
        }
        if (n.isURI()) {
            return TermFactory.individual(n.getURI());
        }
        throw new DLLException("Only a URI or a variable is supported as individual, not: " + n);
    }

    private QueryLiteral literal(final Node n) {
        if (n.isVariable()) {
            return variable(n.getName());
        }
        if (!n.isLiteral()) {
            throw new DLLException("Only a literal or a variable is supported as value, not: " + n);
        }
        // A language tag takes precedence, so a tagged literal becomes a tagged literal. Otherwise
        // a datatype gives a typed literal, and failing both the literal is plain.
        if (n.getLiteralLanguage().length() > 0) {
            return TermFactory.literal(n.getLiteralLexicalForm(), n.getLiteralLanguage());
        }
        if (n.getLiteralDatatypeURI() != null) {
            return TermFactory.literal(n.getLiteralLexicalForm(), new Datatype(n.getLiteralDatatypeURI()));
        }
        return TermFactory.literal(n.getLiteralLexicalForm());
    }

    /**
     * Annotation objects may be variables, URIs or literals, tried in that order, with the same
     * tag-then-datatype precedence as literal().
     */
    private QueryAnnotation annotation(final Node n) {
        if (n.isVariable()) {
            return variable(n.getName());
        }
        if (n.isURI()) {
            return new DLLAnnotationIndividual(n.getURI());
        }
        if (n.getLiteralLanguage().length() > 0) {
            return new DLLAnnotationLiteral(n.getLiteralLexicalForm(), n.getLiteralLanguage());
        }
        if (n.getLiteralDatatypeURI() != null) {
            return new DLLAnnotationLiteral(n.getLiteralLexicalForm(), new Datatype(n.getLiteralDatatypeURI()));
        }
        return new DLLAnnotationLiteral(n.getLiteralLexicalForm());
    }
}
