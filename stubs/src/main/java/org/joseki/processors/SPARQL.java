// Stand-in for the Joseki SPARQL server (not served by any registry): a plain host for one
// processor, doing the server's part of one request. It is not the server.
package org.joseki.processors;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;

import java.io.OutputStream;

public class SPARQL {

  /**
   * The hook a processor overrides; by default ARQ's own execution over the dataset.
   */
  protected QueryExecution getQueryExecution(Query query, Dataset dataset) {
    return QueryExecutionFactory.create(query, dataset);
  }

  /**
   * Answers one SELECT request over an empty dataset, writing the SPARQL XML results to out.
   */
  public void exec(String queryString, OutputStream out) {
    Query query = QueryFactory.create(queryString);
    QueryExecution execution = getQueryExecution(query, DatasetFactory.create());
    try {
      ResultSetFormatter.outputAsXML(out, execution.execSelect());
    } finally {
      execution.close();
    }
  }
}
