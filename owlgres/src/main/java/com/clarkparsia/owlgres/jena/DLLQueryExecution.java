/*
 * Runs a converted query on the KB and wraps the answers as a Jena ResultSet. execSelect widens
 * the variables it asks for so that the unconverted filter expressions can be evaluated on each
 * answer. It then enforces DISTINCT on the projected bindings. When any filter exists, it applies
 * OFFSET and LIMIT itself after clearing them on the shared Query, which a later call then sees as
 * -1. Only SELECT is supported: the other exec methods and initial bindings throw, and close just
 * drops the last result set.
 */
package com.clarkparsia.owlgres.jena;

import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLKB;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryResultSet;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.query.VariableImpl;
import com.clarkparsia.owlgres.util.QueryFactory;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ResultSetStream;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.function.FunctionEnvBase;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.FileManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers a converted SELECT query from the knowledge base. The filters the query model can't
 * hold are evaluated here on each answer; LIMIT and OFFSET then move from the SQL to this class.
 */
public class DLLQueryExecution implements QueryExecution {
    private DLLKB kb;
    private Query query;
    /**
     * The projected variables, in projection order; they name the result columns and pick the
     * entries each output binding keeps.
     */
    private Set<Variable> resultVars;
    /**
     * The FILTER expressions the query model could not hold, checked here against each answer.
     */
    private Set<Expr> unconvertedConstraints;

    /**
     * The last result set produced; abort and close both reset it to null.
     */
    private ResultSet results;

    public DLLQueryExecution(final DLLKB kb, final Query query, final Set<Variable> resultVars,
        final Set<Expr> unconvertedConstraints) {
        this.kb = kb;
        this.query = query;
        this.resultVars = resultVars;
        this.unconvertedConstraints = unconvertedConstraints;
    }

    /**
     * Builds a Jena variable from the variable's id text; the cast means only VariableImpl
     * instances can be passed.
     */
    private static Var var(final Variable v) {
        return Var.alloc(((VariableImpl) v).getId().toString());
    }

    public ResultSet execSelect() {
        // the constraints need their variables in each answer, projected or not
        final Set<Variable> queryVars = new LinkedHashSet<Variable>(resultVars);
        for (final Expr e : unconvertedConstraints) {
            for (final Var v : e.getVarsMentioned()) {
                queryVars.add(QueryFactory.distVar(v.getVarName()));
            }
        }

        final long limit = query.getLimit();
        final long offset = query.getOffset();
        // Filters drop rows after the database has answered, so a database LIMIT would cut too
        // early. With LIMIT 2 the SQL might return two rows of which one fails a filter, leaving
        // one answer instead of two, so both modifiers are turned off and redone below.
        if (!unconvertedConstraints.isEmpty()) {
            query.setLimit(-1);
            query.setOffset(-1);
        }

        final QueryResultSet answers = kb.query(query, queryVars);
        final FunctionEnvBase env = new FunctionEnvBase();
        final Set<Binding> seen = new LinkedHashSet<Binding>();
        final List<Binding> bindings = new ArrayList<Binding>();
        long skipped = 0;
        while (answers.hasNext()) {
            final Map<Variable, Object> answer = answers.next();
            final BindingMap all = new BindingMap();
            final BindingMap projected = new BindingMap();
            for (final Map.Entry<Variable, Object> e : answer.entrySet()) {
                // Individuals become URI nodes; every other value is cast to DLLLiteral and
                // becomes a literal built from its lexical value alone.
                final Node node = e.getValue() instanceof DLLIndividual
                    ? Node.createURI(((DLLIndividual) e.getValue()).getName())
                    : Node.createLiteral(((DLLLiteral) e.getValue()).getValue());
                // all carries every variable, filter-only ones included, for the filters;
                // projected keeps just the result variables for output and DISTINCT.
                all.add(var(e.getKey()), node);
                if (resultVars.contains(e.getKey())) {
                    projected.add(var(e.getKey()), node);
                }
            }

            boolean satisfied = true;
            for (final Expr e : unconvertedConstraints) {
                // The && stops evaluating filters once one fails.
                satisfied = satisfied && e.isSatisfied(all, env);
            }
            // projection can make answers that differed only in a filtered variable alike
            if (!satisfied || (query.isDistinct() && !seen.add(projected))) {
                continue;
            }
            if (!unconvertedConstraints.isEmpty()) {
                // Skipping counts only answers that passed the filters and DISTINCT. With offset
                // 2, the first two surviving answers are dropped (0 < 2 and 1 < 2), and the third
                // is kept because 2 < 2 fails. An offset of -1 or 0 skips nothing.
                if (offset > 0 && skipped++ < offset) {
                    continue;
                }
                // A limit of -1 means no limit. With limit 0, the loop breaks at the first
                // surviving answer, so the result is empty.
                if (limit >= 0 && bindings.size() >= limit) {
                    break;
                }
            }
            // Without filters the KB has already applied LIMIT and OFFSET, so every answer that
            // passes DISTINCT is kept.
            bindings.add(projected);
        }

        final List<String> names = new ArrayList<String>();
        for (final Variable v : resultVars) {
            names.add(var(v).getVarName());
        }
        // All bindings are collected in memory first, then streamed with column names in
        // projection order over an empty default model.
        results = new ResultSetStream(names, ModelFactory.createDefaultModel(),
            new QueryIterPlainWrapper(bindings.iterator()));
        return results;
    }

    public Model execConstruct() {
        throw new UnsupportedOperationException("CONSTRUCT");
    }

    public Model execConstruct(final Model model) {
        throw new UnsupportedOperationException("CONSTRUCT");
    }

    public Model execDescribe() {
        throw new UnsupportedOperationException("DESCRIBE");
    }

    public Model execDescribe(final Model model) {
        throw new UnsupportedOperationException("DESCRIBE");
    }

    public boolean execAsk() {
        throw new UnsupportedOperationException("ASK");
    }

    public void setFileManager(final FileManager fileManager) {
    }

    public void setInitialBinding(final QuerySolution binding) {
        throw new UnsupportedOperationException("Initial bindings");
    }

    public Dataset getDataset() {
        return null;
    }

    public Context getContext() {
        return null;
    }

    public void abort() {
        close();
    }

    public void close() {
        results = null;
    }
}
