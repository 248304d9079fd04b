/*
 * Translates a reformulated ontology query into one SQL string over the assertion tables
 * (concept_assertion, object_role_assertion, data_role_assertion, annotation_to_literal,
 * annotation_to_resource) and the individual_name table. The constructor builds one inner
 * SQLSingleQueryBuilder per conjunctive reformulation in init(). Each builder walks its atoms as a
 * visitor, gives every atom a fresh table alias, collects join and filter constraints, and then
 * emits a SELECT-FROM-WHERE. The outer getSQL joins those parts with UNION. When any result column
 * holds an individual id, it wraps the union in a query that turns ids into names. It then appends
 * the constant-annotation parts and adds ORDER BY, LIMIT and OFFSET, and varToSqlVar gives callers
 * the xN column alias of each result variable.
 */
package com.clarkparsia.owlgres.store.connection.impl;

import com.clarkparsia.owlgres.DLLAnnotationIndividual;
import com.clarkparsia.owlgres.DLLAnnotationLiteral;
import com.clarkparsia.owlgres.DLLIndividual;
import com.clarkparsia.owlgres.DLLLiteral;
import com.clarkparsia.owlgres.DLLPlainLiteral;
import com.clarkparsia.owlgres.DLLTypedLiteral;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.query.AnnotationRoleAtom;
import com.clarkparsia.owlgres.query.AtomicAtom;
import com.clarkparsia.owlgres.query.ConjunctiveQuery;
import com.clarkparsia.owlgres.query.DataRoleAtom;
import com.clarkparsia.owlgres.query.NegatedAtom;
import com.clarkparsia.owlgres.query.ObjectRoleAtom;
import com.clarkparsia.owlgres.query.OrderCondition;
import com.clarkparsia.owlgres.query.Query;
import com.clarkparsia.owlgres.query.QueryAnnotation;
import com.clarkparsia.owlgres.query.QueryAnnotationVisitor;
import com.clarkparsia.owlgres.query.QueryAtom;
import com.clarkparsia.owlgres.query.QueryAtomVisitor;
import com.clarkparsia.owlgres.query.QueryIndividual;
import com.clarkparsia.owlgres.query.QueryIndividualVisitor;
import com.clarkparsia.owlgres.query.QueryLiteral;
import com.clarkparsia.owlgres.query.QueryLiteralVisitor;
import com.clarkparsia.owlgres.query.Variable;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.store.Store;
import com.clarkparsia.owlgres.store.impl.InclusionIdConverter;
import com.clarkparsia.owlgres.store.impl.StoreBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class SQLQueryBuilder {

	/**
	 * Cast from the constructor's Store argument. Inner builders read it when they create their
	 * InclusionIdConverter, so it must be set before init() runs.
	 */
	protected StoreBase store;
	protected Query query;
	/**
	 * Conjunctive reformulations of query, one SQL part each; the constructor rejects null.
	 */
	protected Set<ConjunctiveQuery> queries;
	/**
	 * Copy of the caller's result variables. Every part selects them in this same order, which
	 * keeps the UNION columns aligned by position.
	 */
	protected Collection<Variable> resultVars;
	/**
	 * Variables whose selected column holds an individual id rather than a value, gathered from
	 * all parts. Any entry makes getSQL wrap the union in a name lookup.
	 */
	protected Set<Variable> individualNameAttributes;
	/**
	 * Result variable to SQL column alias (x1, x2, ...), merged from the parts. Each part numbers
	 * its aliases in resultVars order, so all parts agree on the alias of a variable.
	 */
	protected Map<Variable, String> varToSqlVar;
	/**
	 * Outer-query alias of the individual_name table joined for each variable in
	 * individualNameAttributes. It is filled by getNameTableAlias while getSQL writes the outer
	 * SELECT.
	 */
	protected Map<Variable, String> nameRelationAliases;

    /**
     * A negative limit or offset leaves its clause out; see appendLimit and appendOffset.
     */
    protected long limit;
    protected long offset;
    protected boolean distinct;
    protected List<OrderCondition> orderBy;

    /**
     * SQL text of each reformulation; because this is a set, parts with identical text appear
     * once.
     */
    protected Set<String> sql;
    /**
     * Builders for the constant annotation queries. Their SQL is produced only when getSQL runs.
     */
    protected Set<SQLSingleQueryBuilder> unionSql;

	/**
	 * Column suffixes of the individual_name table, set in the constructor.
	 */
	protected String INDIVIDUAL_NAME;
	protected String INDIVIDUAL_ID;

	/**
	 * Builds the SQL for one conjunctive query. The visit methods, called from getSQL, allocate
	 * per-table aliases and add constraints. A variable's first occurrence records its column, and
	 * later occurrences become equality joins.
	 */
	protected class SQLSingleQueryBuilder implements QueryAtomVisitor {

        protected String CONCEPT;
        protected String INDIVIDUAL;
        protected String VALUE;
        protected String DATATYPE;
        protected String LANGUAGE;
        protected String DATA_ROLE;
        protected String OBJECT_ROLE;
        protected String ANNOTATION_ROLE;
        protected String INDIVIDUAL_NAME;
		protected String INDIVIDUAL_ID;
        protected String INDIVIDUAL_A;
		protected String INDIVIDUAL_B;

        /**
         * Aliases per table kind, numbered from 0 in allocation order. Each list's size gives the
         * next number, so the third concept atom gets ca_2.
         */
        private Collection<String> conceptAssertionTableAliases;
		/**
		 * WHERE conditions, joined with AND in insertion order.
		 */
		private Collection<String> constraints;
		private Collection<String> dataRoleAssertionTableAliases, objectAnnotationTableAliases,
                            constantAnnotationTableAliases;
		private Collection<String> nameRelationAliases;
		private ConjunctiveQuery query;
		private Collection<Variable> resultVars;
		private Collection<String> roleAssertionTableAliases;
		private InclusionIdConverter toId;
		/**
		 * First ABox id column seen for each bound variable in an individual position, such as
		 * ca_0.individual.
		 */
		private Map<Variable, String> varABoxId;
		/**
		 * First value column seen for each bound variable in a literal position, such as
		 * dra_0.value.
		 */
		private Map<Variable, String> varColumnDescriptor;
		/**
		 * Counter behind sqlNameFor; it is pre-incremented, so the first alias is x1.
		 */
		private int varCount;
		private Map<Variable,String> varToSqlVar;
		/**
		 * Result variables selected by their id column; the outer query swaps them for names.
		 */
		private Set<Variable> individualNameAttributes;
        private boolean distinct;

		protected SQLSingleQueryBuilder(ConjunctiveQuery query, Collection<Variable> resultVars,
                                        boolean distinct) {
            CONCEPT = ".concept";
            INDIVIDUAL = ".individual";
            VALUE = ".value";
            DATATYPE = ".datatype";
            LANGUAGE = ".language";
            DATA_ROLE = ".data_role";
            OBJECT_ROLE = ".object_role";
            ANNOTATION_ROLE = ".annotation_role";
            INDIVIDUAL_NAME = ".name";
			INDIVIDUAL_ID = ".id";
            INDIVIDUAL_A = ".a";
            INDIVIDUAL_B = ".b";

            this.query = query;
			this.resultVars = resultVars; 
            this.distinct = distinct;

			varCount = 0;

			varToSqlVar = new HashMap<Variable,String>();
			varABoxId = new HashMap<Variable,String>();
			varColumnDescriptor = new HashMap<Variable,String>();
			conceptAssertionTableAliases = new ArrayList<String>();
			nameRelationAliases = new ArrayList<String>();
			roleAssertionTableAliases = new ArrayList<String>();
			dataRoleAssertionTableAliases = new ArrayList<String>();
            objectAnnotationTableAliases = new ArrayList<String>();
            constantAnnotationTableAliases = new ArrayList<String>();

			// Uses the enclosing builder's store, which the outer constructor assigns before
			// init() creates this builder.
			toId = new InclusionIdConverter(store);

			constraints = new ArrayList<String>();

			individualNameAttributes = new HashSet<Variable>();
		}

		/**
		 * Records the first id column for v, and any later column must equal it. Example: x seen
		 * at ca_0.individual and then at ora_0.a adds the constraint ca_0.individual=ora_0.a.
		 */
		protected void addIndividualVariableBinding(Variable v, String columnDescriptor) {
			String firstDescriptor = varABoxId.get(v);
			
			if (firstDescriptor == null) {
				varABoxId.put(v, columnDescriptor);
			}
			else {
				constraints.add(firstDescriptor + "=" + columnDescriptor);
			}
		}
		
		
		/**
		 * Same as the id case but for value columns, kept in a separate map. A variable found in
		 * both maps is selected from its value column in getSQL.
		 */
		protected void addLiteralVariableBinding(Variable v, String columnDescriptor) {
			String firstDescriptor = varColumnDescriptor.get(v);
			
			if (firstDescriptor == null) {
				varColumnDescriptor.put(v, columnDescriptor);
			}
			else {
				constraints.add(firstDescriptor + "=" + columnDescriptor);
			}
		}
		
		
		/**
		 * Joins a constant individual through the individual_name table on the id column.
		 */
		protected void boundNameRelationJoin(DLLIndividual individual, String joinColumnDescriptor) {
			boundNameRelationJoin(INDIVIDUAL_ID, individual, joinColumnDescriptor);

        }
        /**
         * Adds a new individual_name alias and two constraints: its name equals the escaped
         * individual text (escapeSql doubles single quotes), and the given attribute equals the
         * join column. Example: a first call with column ca_0.individual gives name_0.name='...'
         * and name_0.id=ca_0.individual.
         */
        protected void boundNameRelationJoin(String attribute, DLLIndividual individual, 
                                             String joinColumnDescriptor) {
			String nameRelation = getNameTableAlias();
			
			constraints.add(nameRelation + INDIVIDUAL_NAME + "='" + StringEscapeUtils.escapeSql(individual.toString()) + "'");
			constraints.add(nameRelation + attribute  + "=" + joinColumnDescriptor);	
		}

		
		protected String getConceptAssertionTableAlias() {
			String ret = "ca_" + conceptAssertionTableAliases.size();
			conceptAssertionTableAliases.add(ret);
			return ret;
		}

		
		protected String getDataRoleAssertionTableAlias() {
			String ret = "dra_" + dataRoleAssertionTableAliases.size();
			dataRoleAssertionTableAliases.add(ret);
			return ret;
		}


		/**
		 * Inner-query alias, separate from the outer getNameTableAlias, since inner aliases live
		 * inside the derived table.
		 */
		public String getNameTableAlias() {
			String ret = "name_" + nameRelationAliases.size();
			nameRelationAliases.add(ret);
			return ret;
		}

		
		public Set<Variable> getIndividualNameAttributes() {
			return individualNameAttributes;
		}

		
		private String getObjectRoleAssertionTableAlias() {
			String ret = "ora_" + roleAssertionTableAliases.size();
			roleAssertionTableAliases.add(ret);
			return ret;
		}

        private String getObjectAnnotationAssertionTableAlias() {
			String ret = "oaa_" + objectAnnotationTableAliases.size();
			objectAnnotationTableAliases.add(ret);
			return ret;
        }

        private String getConstantAnnotationAssertionTableAlias() {
			String ret = "caa_" + constantAnnotationTableAliases.size();
			constantAnnotationTableAliases.add(ret);
			return ret;
        }

        /**
         * Visiting the atoms first fills the alias lists and constraints that the SELECT, FROM and
         * WHERE clauses below read.
         */
        public String getSQL() {
			for (QueryAtom atom : query.getAtoms()) {
				atom.accept(this);
			}

			StringBuffer buf = new StringBuffer("SELECT ");
			boolean first = true;
            if (distinct) {
                buf.append("DISTINCT ");
            }

			// Each result variable becomes one column in resultVars order, so every part of the
			// union lines up by position.
			for (Variable v : resultVars) {
				String columnDescriptor = varColumnDescriptor.get(v);
			
				// Select a primitive.
				if (columnDescriptor == null && varABoxId.containsKey(v)) {
					// With no value column, the id column is selected and v is marked for the
					// outer name lookup.
					columnDescriptor = variableNameRelationJoin(v);
				}
			
				// Reached when v appears in no bound position among this query's atoms.
				if (columnDescriptor == null) {
					throw new RuntimeException("Result variable with no binding: " + v);
				}

				String alias = sqlNameFor(v);
		 
		 
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}

				buf.append(columnDescriptor);
				buf.append(" AS ");
				buf.append(alias);
			}

			// A query with no result variable selects a constant, which the result set never reads.
			if (first) {
				buf.append("1");
			}

			// Tables are listed comma-separated (a cross join) in a fixed order by kind; all join
			// conditions sit in WHERE.
			buf.append("\nFROM ");

			first = true;

			for (String tableAlias : conceptAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" concept_assertion ");
				buf.append(tableAlias);
			}

			for (String tableAlias : roleAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" object_role_assertion ");
				buf.append(tableAlias);
			}		

			for (String tableAlias : dataRoleAssertionTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" data_role_assertion ");
				buf.append(tableAlias);
			}
		

			for (String tableAlias : nameRelationAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" individual_name ");
				buf.append(tableAlias);
			}

			for (String tableAlias : constantAnnotationTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" annotation_to_literal ");
				buf.append(tableAlias);
			}		

			for (String tableAlias : objectAnnotationTableAliases) {
				if (!first) {
					buf.append(", ");
				}
				else {
					first = false;
				}
				buf.append(" annotation_to_resource ");
				buf.append(tableAlias);
			}		
		
			
			// Constraints from all atoms, including the equality joins between variable
			// occurrences.
			buf.append("\nWHERE ");


			first = true;
			
			for (String constraint : constraints) {
				if (!first) {
					buf.append("\nAND ");
				}
				else {
					first = false;
				}
				buf.append(constraint);
			}

			return buf.toString();
		}

		public Map<Variable, String> getVariableMap() {
			return varToSqlVar;
		}
		
		/**
		 * Gives v a stable alias: the first call allocates the next xN, and later calls return the
		 * same one.
		 */
		protected String sqlNameFor(Variable v) {
			assert v.isDistinguished() : "Non-distinguished var shouldn't be named in SQL";

			String name = varToSqlVar.get(v);

			if (name == null) {
				name = "x" + ++varCount;
				varToSqlVar.put(v, name);
			}

			return name;
		}

		/**
		 * Returns v's id column and records v in individualNameAttributes. The actual name join
		 * happens in the outer query.
		 */
		protected String variableNameRelationJoin(Variable v) {
			String columnDescriptor = varABoxId.get(v);
			
			assert(columnDescriptor != null) : "Attempt to join for name on unbound variable";
			
			individualNameAttributes.add(v);
			
			return columnDescriptor;
		}


		

        /**
         * Concept atom: one concept_assertion alias restricted to the concept's id. Its individual
         * column is matched to a constant by a name join or bound to a variable. Variables for
         * which query.isBound is false get no column and no constraint.
         */
        public void visit(AtomicAtom atom) {
			DLLBasicConcept concept = atom.getAtomic();
			QueryIndividual queryIndividual = atom.getIndividual();
			
			Integer conceptId = toId.getId(concept);
			
			String conceptRelation = getConceptAssertionTableAlias();
			
			constraints.add(conceptRelation + CONCEPT + "=" + conceptId);

			final String individualId = conceptRelation + INDIVIDUAL;
			
			queryIndividual.accept(new QueryIndividualVisitor() {
				public void visit(DLLIndividual individual) {
					boundNameRelationJoin(individual, individualId);
				}
				
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, individualId);
					}
				}
			});
        }

        /**
         * Data role atom: one data_role_assertion alias restricted to the role id. The subject is
         * handled like a concept atom's individual, and the value is either filtered through the
         * literal columns or bound as a value column.
         */
        public void visit(DataRoleAtom atom) {
			DLLDataRole role = atom.getRole();		
			
			QueryIndividual subject = atom.getIndividual();
			QueryLiteral value = atom.getValue();
			
			Integer roleId = toId.getId(role);

			String roleRelation = getDataRoleAssertionTableAlias();
	
			final String individualId = roleRelation + INDIVIDUAL;
			final String literalValueCol = roleRelation + VALUE;
			final String literalDatatypeCol = roleRelation + DATATYPE;
			final String literalLanguageCol = roleRelation + LANGUAGE;
			
			constraints.add(roleRelation + DATA_ROLE + "=" + roleId);

			subject.accept(new QueryIndividualVisitor() {
				public void visit(DLLIndividual individual) {
					boundNameRelationJoin(individual, individualId);
				}
				
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, individualId);
					}
				}
			});
			
			value.accept(new QueryLiteralVisitor() {
				public void visit(DLLLiteral literal) {
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(literal.getValue()) + "'");
				}
				
				// An empty language tag adds no language condition. Example: value chat with tag
				// fr gives dra_0.value='chat' and dra_0.language='fr'.
				public void visit(DLLPlainLiteral literal) {
					String language = literal.getLanguage();
					
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(literal.getValue()) + "'");
					
					if (language.length() > 0) {
						constraints.add(literalLanguageCol + "='" + StringEscapeUtils.escapeSql(language) + "'");
					}
				}
				
				// The datatype is compared by its URI in ASCII form.
				public void visit(DLLTypedLiteral literal) {
					String type = literal.getDatatype().getURI().toASCIIString();
					
					constraints.add(literalValueCol + "='" + StringEscapeUtils.escapeSql(literal.getValue()) + "'");
					constraints.add(literalDatatypeCol + "='" + StringEscapeUtils.escapeSql(type) + "'");
				}
				
				// Binds v to the value column only; the datatype and language columns are not
				// selected.
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addLiteralVariableBinding(v, literalValueCol);
					}
				}
			});
			
	}

        public void visit(NegatedAtom atom) {
			throw new UnsupportedOperationException();
        }

        /**
         * Object role atom: the subject maps to column a and the object to column b of one
         * object_role_assertion alias.
         */
        public void visit(ObjectRoleAtom atom) {
			DLLBasicObjectRole role = atom.getRole();		
			
			QueryIndividual subject = atom.getSubject();
			QueryIndividual object = atom.getObject();
			
			Integer roleId = toId.getId(role);

			String roleRelation = getObjectRoleAssertionTableAlias();
			
			constraints.add(roleRelation + OBJECT_ROLE + "=" + roleId);
            String subjectId = roleRelation + INDIVIDUAL_A;
			String objectId = roleRelation + INDIVIDUAL_B;
		
			
			subject.accept( new QueryIndividualVisitor() {
				public void visit(DLLIndividual individual) {
					boundNameRelationJoin(individual, subjectId);
				}
				
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, subjectId);
					}
				}
			});
			
			object.accept(new QueryIndividualVisitor() {
				public void visit(DLLIndividual individual) {
					boundNameRelationJoin(individual, objectId);
				}
				
				public void visit(Variable v) {
					if (query.isBound(v)) {
						addIndividualVariableBinding(v, objectId);
					}
				}				
			});		
        }

        /**
         * Annotation atom: object-valued annotations use annotation_to_resource (a, b), and
         * constant-valued ones use annotation_to_literal (individual, value, datatype, language).
         * An atom that is neither throws.
         */
        public void visit(AnnotationRoleAtom atom) {
            boolean isObject = false;
            boolean isConstant = false;
			DLLAnnotationRoleBase role = atom.getRole();
            String subjectId, objectId, datatypeId, languageId;

			QueryIndividual subject = atom.getSubject();
			QueryAnnotation object = atom.getObject();

			Integer roleId = toId.getId(role);

			String roleRelation;
            if (atom.isObject()) {
                isObject = true;
                roleRelation = getObjectAnnotationAssertionTableAlias();
                constraints.add(roleRelation + ANNOTATION_ROLE + "=" + roleId);
                subjectId = roleRelation + ".a";
                objectId = roleRelation + ".b";
                // Object annotations have no datatype or language columns.
                datatypeId = null;
                languageId = null;
            }
            else if (atom.isConstant()) {
                isConstant = true; 
                roleRelation = getConstantAnnotationAssertionTableAlias();
                constraints.add(roleRelation + ANNOTATION_ROLE + "=" + roleId);
                subjectId = roleRelation + ".individual";
                objectId = roleRelation + ".value";
                datatypeId = roleRelation + ".datatype";
                languageId = roleRelation + ".language";
            }
            else {
                throw new RuntimeException("Error on identifying the role type (object or constant) of the annotation role atom: "
                        + atom);
            }

			subject.accept(new SubjectVisitor(subjectId));
			object.accept(new ObjectVisitor(objectId, languageId, datatypeId, isObject, isConstant));	
        }

        /**
         * Binds or matches the subject column of an annotation atom. It joins on INDIVIDUAL_ID
         * like the other atoms do.
         */
        private class SubjectVisitor implements QueryIndividualVisitor {
            private String subjectId;

            public SubjectVisitor(String subjectId) {
                this.subjectId = subjectId;
            }
			public void visit(DLLIndividual individual) {
				boundNameRelationJoin(individual, subjectId);
			}

            public void visit(Variable v) {
                if (query.isBound(v)) {
                    addIndividualVariableBinding(v, subjectId);
                }
            }
        }

        /**
         * Handles the annotation value. A variable is treated as an id for object annotations and
         * as a value for constant ones, following the flags set in visit(AnnotationRoleAtom).
         */
        private class ObjectVisitor implements QueryAnnotationVisitor {
            private String objectId;
            private String languageId;
            private String datatypeId;
            private boolean isObject;
            private boolean isConstant;

            public ObjectVisitor(String objectId, String languageId, String datatypeId, 
                                 boolean isObject, boolean isConstant) {
                this.objectId = objectId;
                this.languageId = languageId;
                this.datatypeId = datatypeId;
                this.isObject = isObject;
                this.isConstant = isConstant;
            }
            public void visit(DLLAnnotationIndividual annotationIndividual) {
                boundNameRelationJoin(annotationIndividual.getIndividual(), objectId);
            }

            /**
             * Literal filters mirror those of visit(DataRoleAtom), written against the
             * annotation_to_literal columns.
             */
            public void visit(DLLAnnotationLiteral annotationLiteral) {
                annotationLiteral.getLiteral().accept(new QueryLiteralVisitor() {
                    public void visit(DLLLiteral literal) {
                        constraints.add(objectId+"='"+StringEscapeUtils.escapeSql(literal.getValue())+"'");
                    }

                    public void visit(DLLPlainLiteral literal) {
                        String language = literal.getLanguage();
                        constraints.add(objectId+"='"+StringEscapeUtils.escapeSql(literal.getValue())+"'");
                        if (language.length() > 0) {
                            constraints.add(languageId + "='" + StringEscapeUtils.escapeSql(language) + "'");
                        }
                    }
                    
                    public void visit(DLLTypedLiteral literal) {
                        String type = literal.getDatatype().getURI().toASCIIString();
                        constraints.add(objectId+"='"+StringEscapeUtils.escapeSql(literal.getValue())+"'");
                        constraints.add(datatypeId + "='" + StringEscapeUtils.escapeSql(type) + "'");
                    }
                    
                    public void visit(Variable v) {
                        if (query.isBound(v)) {
                            addLiteralVariableBinding(v, objectId);
                        }
                    }
                });
            }

            public void visit(Variable v) {
                if (query.isBound(v)) {
                    if (isObject) {
                        addIndividualVariableBinding(v, objectId);
                    }
                    else if (isConstant) {
                        addLiteralVariableBinding(v, objectId);
                    }
                }
            }
        }

	}	
	



	/**
	 * The Store argument must be a StoreBase or the cast fails. These assignments must stay ahead
	 * of init(), which reads queries, resultVars, distinct and store.
	 */
	public SQLQueryBuilder(Query query, Collection<Variable> resultVars, Store store) {
		this.query = query;
		queries = query.getReformulatedQueries();
		this.resultVars = new ArrayList<Variable>(resultVars);
		this.store = (StoreBase)  store;

        // Checked before init(), which iterates queries.
        if (queries == null) {
			throw new NullPointerException("Access KB.query() not ABox.query(), the KB does the reformulation");
		}

        sql = new HashSet<String>();
		varToSqlVar = new HashMap<Variable,String>();
		nameRelationAliases = new HashMap<Variable,String>();
		individualNameAttributes = new HashSet<Variable>();
        unionSql = new HashSet<SQLSingleQueryBuilder>();

		// modifiers
		limit = query.getLimit();
		offset = query.getOffset();
		distinct = query.isDistinct();
        orderBy = query.getOrderBy();

        INDIVIDUAL_NAME = ".name";
		INDIVIDUAL_ID = ".id";
		
		init();
	}


	/**
	 * Builds each reformulation's SQL at once and merges its name attributes and aliases. The
	 * constant-annotation builders are only stored here; getSQL generates their text later.
	 */
	protected void init() {
        for (ConjunctiveQuery q : queries) {
			SQLSingleQueryBuilder builder = new SQLSingleQueryBuilder(q, resultVars, distinct);
			
            sql.add(builder.getSQL());
			// Merged here so getSQL knows, before writing anything, whether the union needs the
			// name-lookup wrapper.
			individualNameAttributes.addAll(builder.getIndividualNameAttributes());
			varToSqlVar.putAll(builder.getVariableMap());
        }

        // Build the unions for ConstantAnnotationRoleAtoms
        Set<ConjunctiveQuery> constantAnnotationRoleAtoms = query.getConstantAnnotationRoleAtoms();
        for (ConjunctiveQuery q : constantAnnotationRoleAtoms) {
            unionSql.add(new SQLSingleQueryBuilder(q, resultVars, distinct));
        }
	}


	public Set<Variable> getIndividualNameAttributes() {
		return individualNameAttributes;
	}


	/**
	 * Builds, in order: an optional outer SELECT, the UNION of the parts, the outer FROM and WHERE
	 * closing the wrapper, each constant-annotation part after its own UNION, then ordering and
	 * paging. Example with one id-valued variable x: SELECT name_0.name AS x1 FROM ( ...part... )
	 * as innerRel , individual_name name_0 WHERE innerRel.x1=name_0.id.
	 */
	public String getSQL() {
        boolean first = true;
        boolean subSelect = false;
		StringBuffer ret = new StringBuffer();

		// Build the SQL
		// We can have a bunch of union statements
		
		// Wrap those results in another nested query
		// in this nested query we do the joins with the name
		// relation
		if (individualNameAttributes.size() > 0) {
			first = true;
			subSelect = true;
			
			ret.append("SELECT ");	
            if (distinct) {
                ret.append("DISTINCT ");
            }

			// Columns follow the HashMap's key order, not resultVars, so the xN alias identifies
			// each output column. Calling getNameTableAlias here fills nameRelationAliases before
			// the FROM and WHERE below read it.
			for (Variable v : varToSqlVar.keySet()) {
				if (!first) {
					ret.append(", ");
				}
				
				first = false;
				
				if (individualNameAttributes.contains(v)) {
                    ret.append(getNameTableAlias(v) + INDIVIDUAL_NAME + " AS ");
				}
				ret.append(varToSqlVar.get(v));
			}
			
			ret.append("\nFROM (\n");	
		}
		
		
		// Cycle through the SQL
		first = true;


		// UNION without ALL, so SQL also drops duplicate rows across parts; part order follows the
		// HashSet.
		for (String sqlPart : sql) {
			if (!first) {
				ret.append("\nUNION \n");
			}
			
			ret.append(sqlPart);
			first = false;
		}

        if (subSelect) {
			first = true;
			
			// The derived table needs an alias; innerRel is what the WHERE conditions below
			// reference.
			ret.append("\n) as innerRel ");
			// Add the name relations on as cross joins.
			for (Variable v : nameRelationAliases.keySet()) {
				ret.append(", individual_name " + nameRelationAliases.get(v));
			}
			ret.append("\nWHERE ");

			// Each id column of the inner result is matched to the id of its own individual_name
			// alias; the leading space before innerRel separates it from AND.
			for (Variable v : individualNameAttributes) {
				if (!first) {
					ret.append("\nAND");
				}
				
				
				first = false;
				
				ret.append(" innerRel." + varToSqlVar.get(v) + "=");
				ret.append(nameRelationAliases.get(v) + INDIVIDUAL_ID + " ");
			}
        }

        //  === Add the Union parts for ConstantAnnotationRoleAtoms ===
        for (SQLSingleQueryBuilder builder : unionSql) {

            // Each constant-annotation part decides on its own wrapper from its own name
            // attributes and alias map. Its individual_name aliases come from the outer
            // nameRelationAliases filled above.
            subSelect = false;
            String sql = builder.getSQL();
            // These locals shadow the fields of the same name for the rest of the loop body.
            Set<Variable> individualNameAttributes = builder.getIndividualNameAttributes();
            Map<Variable, String> varToSqlVar = builder.getVariableMap();

            ret.append("\nUNION\n");

            if (individualNameAttributes.size() > 0) {
                first = true;
                subSelect = true;

                ret.append("SELECT ");
                if (distinct) {
                    ret.append("DISTINCT ");
                }

                for (Variable v : varToSqlVar.keySet()) {
                    if (!first) {
                        ret.append(", ");
                    }

                    first = false;

                    if (individualNameAttributes.contains(v)) {
                        ret.append(nameRelationAliases.get(v) + INDIVIDUAL_NAME + " AS ");
                    }
                    ret.append(varToSqlVar.get(v));
                }

                ret.append("\nFROM (\n");
            }

            ret.append(sql);
            if (subSelect) {
                first = true;

                ret.append("\n) as innerRel ");
                // Add the name relations on as cross joins.
                for (Variable v : nameRelationAliases.keySet()) {
                    ret.append(", individual_name " + nameRelationAliases.get(v));
                }
                ret.append("\nWHERE ");

                for (Variable v : individualNameAttributes) {
                    if (!first) {
                        ret.append("\nAND");
                    }

                    first = false;

                    ret.append(" innerRel." + varToSqlVar.get(v) + "=");
                    ret.append(nameRelationAliases.get(v) + INDIVIDUAL_ID + " ");
                }
            }
        }


        // Appended after the last UNION part, so they apply to the combined result.
        appendOrderBy(ret);
		appendLimit(ret);
		appendOffset(ret);

        return ret.toString();
	}

	public void appendOrderBy(StringBuffer buf) {
		if (orderBy != null && orderBy.size() > 0) {
			buf.append("\nORDER BY ");

			boolean first = true;

			for (OrderCondition condition : orderBy) {
				if (!first) {
					buf.append(", ");
				}

				first = false;

				// Orders by the xN alias, which names a column of the outermost SELECT.
				buf.append(varToSqlVar.get(condition.getVariable()) + " " + condition.getDirection());
			}
		}
	}

	public void appendLimit(StringBuffer buf) {
        // Example: a limit of 10 appends LIMIT 10, while a negative limit appends nothing.
        if (limit >= 0) {
			buf.append("\nLIMIT " + limit);
		}
	}

	public void appendOffset(StringBuffer buf) {
        if (offset >= 0) {
			buf.append("\nOFFSET " + offset);
		}
	}

    public Map<Variable, String> getVariableMap() {
		return varToSqlVar;
	}

	/**
	 * Allocates name_N, with N the map's current size, and stores it for v, so successive
	 * variables get name_0, name_1 and so on.
	 */
	private String getNameTableAlias(Variable v) {
		String ret = "name_" + nameRelationAliases.size();
		nameRelationAliases.put(v, ret);
		return ret;
	}
}
