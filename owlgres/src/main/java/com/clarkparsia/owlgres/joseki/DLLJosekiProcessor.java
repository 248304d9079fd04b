/*
 * Answers SPARQL requests inside Joseki by converting each query into the knowledge base's own
 * query form and running it there. setKB must run before any instance is built, since the
 * constructor makes a converter from the static knowledge base's TBox. Per query, the converter
 * also fills the result variables and the filter constraints it could not convert, and all three
 * go to the execution.
 */
package com.clarkparsia.owlgres.joseki;

import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.jena.DLLQueryExecution;
import com.clarkparsia.owlgres.jena.QueryConverter;
import com.clarkparsia.owlgres.query.Variable;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.sparql.expr.Expr;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joseki.processors.SPARQL;

public class DLLJosekiProcessor extends SPARQL {
    /**
     * Shared by every instance and read again on each query, while each converter keeps the TBox
     * it was built with.
     */
    private static DLLKB kb;

    public static final Log log = LogFactory.getLog(DLLJosekiProcessor.class);

    private QueryConverter converter;

    public static void setKB(final DLLKB theKB) {
        if (theKB == null) {
            throw new NullPointerException();
        }

        kb = theKB;
    }

    public DLLJosekiProcessor() {
        // Fails at construction when setKB has not run yet.
        if (kb == null) {
            throw new NullPointerException();
        }

        converter = new QueryConverter(kb.getTBox());
    }

    @Override
    protected QueryExecution getQueryExecution(final Query query, final Dataset dataset) {
        final Set<Variable> resultVars = new HashSet<Variable>();
        // Insertion order keeps the leftover constraints in the order the converter adds them.
        final Set<Expr> unconvertedConstraints = new LinkedHashSet<Expr>();

        final com.clarkparsia.owlgres.query.Query qprime;
        try {
            qprime = converter.convert(query, resultVars, unconvertedConstraints);
        }
        catch (final RuntimeException e) {
            log.error("Failure converting query", e);

            // Rethrown after logging so Joseki still sees the failure.
            throw e;
        }

        return new DLLQueryExecution(kb, qprime, resultVars, unconvertedConstraints);
    }
}
