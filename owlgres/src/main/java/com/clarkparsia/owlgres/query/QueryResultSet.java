package com.clarkparsia.owlgres.query;

import com.clarkparsia.owlgres.util.TermFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The answers of a query, one binding of the result variables per row. A variable whose column
 * holds individual names maps to a DLLIndividual, any other to a DLLLiteral of the value.
 */
public class QueryResultSet {

	private ResultSet resultSet;
	private Map<Variable, String> variableMap;
	private Set<Variable> individualNameAttributes;

	/**
	 * Whether resultSet stands on a row not yet returned; the row is read ahead so that isEmpty
	 * does not lose it.
	 */
	private boolean hasNext;

	/**
	 * An empty result.
	 */
	public QueryResultSet() {
		// resultSet stays null; with hasNext false, next throws before touching it.
		hasNext = false;
	}

	/**
	 * Reads each row's columns by the SQL names in variableMap. The result set and its statement
	 * are closed once the last row has been read.
	 */
	public QueryResultSet(ResultSet resultSet, Map<Variable, String> variableMap,
			Set<Variable> individualNameAttributes) {
		this.resultSet = resultSet;
		this.variableMap = variableMap;
		this.individualNameAttributes = individualNameAttributes;
		// Reading ahead here closes an empty result at once.
		hasNext = advance();
	}

	private boolean advance() {
		try {
			if (resultSet.next()) {
				return true;
			}
			// Fetched before close, since a closed JDBC result set throws on most calls. It is
			// null for a result not made by a statement.
			Statement stmt = resultSet.getStatement();
			resultSet.close();
			if (stmt != null) {
				stmt.close();
			}
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isEmpty() {
		return !hasNext;
	}

	public boolean hasNext() {
		return hasNext;
	}

	public Map<Variable, Object> next() {
		if (!hasNext) {
			throw new NoSuchElementException();
		}

		Map<Variable, Object> row = new HashMap<Variable, Object>();
		try {
			for (Map.Entry<Variable, String> e : variableMap.entrySet()) {
				String value = resultSet.getString(e.getValue());
				if (individualNameAttributes.contains(e.getKey())) {
					row.put(e.getKey(), TermFactory.individual(value));
				} else {
					row.put(e.getKey(), TermFactory.literal(value));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		// Columns are read before moving on, since next moves the cursor off this row.
		hasNext = advance();
		return row;
	}
}
