/*
 * Holds a terminology: atomics and object, data and annotation roles registered by name, plus
 * concept, object role and data role inclusions. Each inclusion is stored in a forward multimap
 * from left side to right sides and a reverse multimap back, and the multiValueMapAdd helpers keep
 * the two in step. Concept and object role inclusions pass through visitor objects that sort and
 * normalize them before storing. Adding a concept inclusion marks negative inclusions as unclosed,
 * and prepare() must run before getNegativeInclusions() holds every derived disjointness. A
 * StatisticsHandler is created with the TBox and exposed for others to fill.
 */
package com.clarkparsia.owlgres.tbox;

import com.clarkparsia.owlgres.concept.DLLAtomic;
import com.clarkparsia.owlgres.concept.DLLBasicConcept;
import com.clarkparsia.owlgres.concept.DLLGeneralConcept;
import com.clarkparsia.owlgres.concept.DLLGeneralConceptVisitor;
import com.clarkparsia.owlgres.concept.DLLNot;
import com.clarkparsia.owlgres.role.DLLAnnotationRoleBase;
import com.clarkparsia.owlgres.role.DLLBasicObjectRole;
import com.clarkparsia.owlgres.role.DLLDataRole;
import com.clarkparsia.owlgres.role.DLLInverseObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRole;
import com.clarkparsia.owlgres.role.DLLObjectRoleVisitor;
import com.clarkparsia.owlgres.util.TermFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DLLTBox {
	/**
	 * Shared owl:Thing atomic; the constructor does not add it to nameToAtomic, so getAtomic and
	 * getAtomics only return it once it is passed to addAtomic.
	 */
	private static final DLLAtomic TOP_CONCEPT = TermFactory.atomic("http://www.w3.org/2002/07/owl#Thing");

	/** returns the top concept, owl:Thing */
	public static DLLAtomic getTopConcept() {
		return TOP_CONCEPT;
	}
	
	/** A map of data role inclusions of the form A -> B. */
    private Map<DLLDataRole,Set<DLLDataRole>> dataRoleInclusions;

    /** a map from atomic name to atomic for that name */
    private Map<String, DLLAtomic> nameToAtomic = new HashMap<String, DLLAtomic>();

    /** a map from data role name to data role for that name */
    private Map<String, DLLDataRole> nameToDataRole;

    /** a map from object role name to object role for that name */
    private Map<String, DLLBasicObjectRole> nameToObjectRole = new HashMap<String,DLLBasicObjectRole>();
    /** a map from annotation role name to basic annotation role for that name */
    private Map<String, DLLAnnotationRoleBase> nameToAnnotationRole;

    
    /** A map of negative inclusions of the form:
     * A -> not B.
     * Participating concepts here are basic concepts.
     */
    private Map<DLLBasicConcept,Set<DLLBasicConcept>> negative;

    /**
     * True when negative holds every disjointness implied through positive; set true by the
     * constructor and closeNI, and false by each concept inclusion added. Role inclusions leave it
     * unchanged.
     */
    private boolean niClosed;

    /** A map of object role inclusions of the form A -> B, where B may be an inverse role */
    private Map<DLLBasicObjectRole,Set<DLLObjectRole>> objectRoleInclusions;

    /** A map of positive inclusions of the form:
     * A -> B.
     * Participating concepts here are basic concepts.
     */
    private Map<DLLBasicConcept,Set<DLLBasicConcept>> positive;

    /**
     * Reverse of dataRoleInclusions: maps B to each A with A -> B, written only when the forward
     * pair is new.
     */
    private Map<DLLDataRole,Set<DLLDataRole>> revDataRole;

    /**
     * Reverse of negative: maps B to each A with A -> not B. closeNI reads it because a negative
     * inclusion holds in both directions.
     */
    private Map<DLLBasicConcept,Set<DLLBasicConcept>> revNegative;
    /**
     * Keyed by the basic role of the right side; a value is the left side, inverted when the right
     * side was inverse, so P -> inverse(Q) is kept here under Q as inverse(P).
     */
    private Map<DLLBasicObjectRole,Set<DLLObjectRole>> revObjectRole;
    private Map<DLLBasicConcept,Set<DLLBasicConcept>> revPositive;

    /**
     * Each processor is one instance reused by every addInclusion call; its fields are overwritten
     * per call, so one call must finish before the next begins.
     */
    private ConceptInclusionAdditionProcessor subclassAddProcessor;
    private ObjectRoleInclusionAdditionProcessor subroleAddProcessor;
	private StatisticsHandler statistics;

    public DLLTBox() {
            nameToDataRole = new HashMap<String,DLLDataRole>();
            nameToAnnotationRole = new HashMap<String,DLLAnnotationRoleBase>();

            positive = new HashMap<DLLBasicConcept,Set<DLLBasicConcept>>();
            negative = new HashMap<DLLBasicConcept,Set<DLLBasicConcept>>();
            revPositive = new HashMap<DLLBasicConcept,Set<DLLBasicConcept>>();
            revNegative = new HashMap<DLLBasicConcept,Set<DLLBasicConcept>>();
            objectRoleInclusions = new HashMap<DLLBasicObjectRole,Set<DLLObjectRole>>();
            dataRoleInclusions = new HashMap<DLLDataRole,Set<DLLDataRole>>();
            revObjectRole = new HashMap<DLLBasicObjectRole,Set<DLLObjectRole>>();
            revDataRole = new HashMap<DLLDataRole,Set<DLLDataRole>>();
            this.subclassAddProcessor = new ConceptInclusionAdditionProcessor();
            this.subroleAddProcessor = new ObjectRoleInclusionAdditionProcessor();
            statistics = new StatisticsHandler();

            // An empty TBox is closed; each concept inclusion added opens it again for prepare().
            this.niClosed = true;
    }

    /**
     * Returns true for a new name, false when an equal atomic is already registered under it, and
     * throws when a different atomic holds that name.
     */
    public boolean addAtomic(final DLLAtomic a) {
            if(a==null) throw new NullPointerException();
            DLLAtomic old = nameToAtomic.put(a.getName(),a);
            if(old==null) return true;
            if(old.equals(a)) return false;
            throw new RuntimeException("Existing atomic with matching name");
    }


    /**
     * Only this form reopens negative closure, since it adds positive or negative pairs: a DLLNot
     * right side lands in negative, a basic concept in positive. Returns false for a pair already
     * present.
     */
    public boolean addInclusion(final DLLBasicConcept lft, final DLLGeneralConcept rgt) {
            if(lft==null) throw new NullPointerException();
            if(rgt==null) throw new NullPointerException();
            niClosed = false;
            return this.subclassAddProcessor.process(lft, rgt);
    }


    /**
     * Data roles have no inverse form, so the pair is stored as given in both the forward and
     * reverse map.
     */
    public boolean addInclusion(final DLLDataRole lft, final DLLDataRole rgt) {
            if(lft==null) throw new NullPointerException();
            if(rgt==null) throw new NullPointerException();
            return multiValueMapAdd(lft, rgt, dataRoleInclusions, revDataRole);
    }

    /**
     * Inverse left sides are normalized away by the processor, so every key in
     * objectRoleInclusions is a basic role.
     */
    public boolean addInclusion(final DLLObjectRole lft,final  DLLObjectRole rgt) {
            if(lft==null) throw new NullPointerException();
            if(rgt==null) throw new NullPointerException();
            return this.subroleAddProcessor.process(lft, rgt);
    }


    /**
     * Same return rules as addAtomic. Object, data and annotation roles each have their own name
     * map, so one name can be registered in all three.
     */
    public boolean addRole(final DLLBasicObjectRole r) {
            if(r==null) throw new NullPointerException();
            DLLBasicObjectRole old = nameToObjectRole.put(r.getName(),r);
            if(old==null) return true;
            if(old.equals(r)) return false;
            throw new RuntimeException("Existing role with matching name");
    }

    public boolean addRole(final DLLDataRole r) {
            if(r==null) throw new NullPointerException();
            DLLDataRole old = nameToDataRole.put(r.getName(),r);
            if(old==null) return true;
            if(old.equals(r)) return false;
            throw new RuntimeException("Existing role with matching name");
    }

    public boolean addRole(final DLLAnnotationRoleBase r) {
            if(r==null) throw new NullPointerException();
            DLLAnnotationRoleBase old = nameToAnnotationRole.put(r.getName(), r);
            if(old==null) return true;
            if(old.equals(r)) return false;
            throw new RuntimeException("Existing role with matching name");
    }
    
    public StatisticsHandler getStatisticsHandler() {
    	return statistics;
    }

    /**
     * Repeats full passes until one adds nothing, so negatives travel along chains of positive
     * inclusions: with A -> B, B -> C and C -> not D, B gains not D and then A gains not D in the
     * same or a later pass. Sets only grow, so the loop ends.
     */
    private void closeNI() {
            boolean changed = true;
            while(changed) {
                    changed = false;
                    List<DLLBasicConcept> lftlst = new ArrayList<DLLBasicConcept>(positive.keySet());
                    for(int i=0;i<lftlst.size();i++) {
                            DLLBasicConcept lft = lftlst.get(i);
                            Set<DLLBasicConcept> lftsNegatives = negative.get(lft);
                            // Every positive left side gets a negative entry, even an empty one,
                            // so after closure negative has a key for each key of positive, which
                            // size() and equals() both see.
                            if(lftsNegatives==null) {
                            		lftsNegatives= new HashSet<DLLBasicConcept>();
                            		negative.put(lft,lftsNegatives);
                            }
                            Set<DLLBasicConcept> lftsPositives = positive.get(lft);
                            List<DLLBasicConcept> rgts = new ArrayList<DLLBasicConcept>(lftsPositives);
                            for(DLLBasicConcept rgt : rgts) {
                                    Set<DLLBasicConcept> supersNegs = negative.get(rgt);
                                    // If lft -> rgt and rgt -> not X, then lft -> not X.
                                    if(supersNegs != null && multiValueMapAddAll(lft,supersNegs,negative,revNegative)) {
                                            changed = true;
                                    }
                                    Set<DLLBasicConcept> supersRevNegs = revNegative.get(rgt);
                                    // If Y -> not rgt, then rgt and Y are disjoint, so lft -> not
                                    // Y as well; this is why the reverse map is consulted too.
                                    if(supersRevNegs != null && multiValueMapAddAll(lft,supersRevNegs,negative,revNegative)) {
                                            changed = true;                                        	
                                    }
                            		
                                    
                            }
                                    					
                    }
            }
            this.niClosed = true;
    }

    
    /**
     * Compares name maps and forward inclusion maps only; reverse maps, the closure flag and
     * statistics are left out. Closure adds empty negative entries, so a prepared and an
     * unprepared TBox with the same axioms can compare unequal.
     */
    @Override
    public boolean equals(final Object obj) {
            if(obj instanceof DLLTBox) {
                    DLLTBox other = (DLLTBox) obj;
                    if(!nameToAtomic.equals(other.nameToAtomic)) return false;
                    if(!nameToDataRole.equals(other.nameToDataRole)) return false;
                    if(!nameToObjectRole.equals(other.nameToObjectRole)) return false;
                    if(!nameToAnnotationRole.equals(other.nameToAnnotationRole)) return false;
                    if(!positive.equals(other.positive)) return false;
                    if(!negative.equals(other.negative)) return false;
                    if(!dataRoleInclusions.equals(other.dataRoleInclusions)) return false;
                    if(!objectRoleInclusions.equals(other.objectRoleInclusions)) return false;
                    return true;
            }
            return false;
    }


    public DLLAtomic getAtomic(final String name) {
            return nameToAtomic.get(name);
    }

    public Set<DLLAtomic> getAtomics() {
            // Returns a snapshot copy: later additions do not show in it and changing it does not
            // change the TBox. The other set getters below copy the same way.
            return new CopyOnWriteArraySet<DLLAtomic>(nameToAtomic.values());
    }

    public DLLDataRole getDataRole(final String name) {
            return nameToDataRole.get(name);
    }

    public Map<DLLDataRole,Set<DLLDataRole>> getDataRoleInclusions() {
            return Collections.unmodifiableMap(dataRoleInclusions);
    }

    public Set<DLLDataRole> getDataRoles() {
            return new CopyOnWriteArraySet<DLLDataRole>(nameToDataRole.values());
    }

    public Set<DLLAnnotationRoleBase> getBasicAnnotationRoles() {
            return new CopyOnWriteArraySet<DLLAnnotationRoleBase>(nameToAnnotationRole.values());
    }

    public DLLAnnotationRoleBase getAnnotationRole(final String name) {
            return nameToAnnotationRole.get(name);
    }

    /**
     * Only complete after prepare() if concept inclusions were added since the last closure. The
     * map is read-only, but its value sets are the TBox's own sets and change with later
     * additions.
     */
    public Map<DLLBasicConcept,Set<DLLBasicConcept>> getNegativeInclusions() {
            return Collections.unmodifiableMap(negative);
    }

    public DLLBasicObjectRole getObjectRole(final String name) {
            return nameToObjectRole.get(name);
    }

    public Map<DLLBasicObjectRole,Set<DLLObjectRole>> getObjectRoleInclusions() {
            return Collections.unmodifiableMap(objectRoleInclusions);
    }

    public Set<DLLBasicObjectRole> getObjectRoles() {
            return new CopyOnWriteArraySet<DLLBasicObjectRole>(nameToObjectRole.values());
    }

    public Map<DLLBasicConcept,Set<DLLBasicConcept>> getPositiveInclusions() {
            return Collections.unmodifiableMap(positive);
    }

    /**
     * Returns only the right sides recorded directly for c; positive is never closed transitively
     * here. An unknown concept yields an empty set.
     */
    public Set<DLLBasicConcept> getPositiveInclusions(final DLLBasicConcept c) {
            Set<DLLBasicConcept> ret = positive.get(c);
            if(ret==null) return Collections.emptySet();
            return Collections.unmodifiableSet(ret);
    }

    public Set<DLLBasicConcept> getReverseInclusions(final DLLBasicConcept c) {
            Set<DLLBasicConcept> ret = revPositive.get(c);
            if(ret==null) return Collections.emptySet();
            return Collections.unmodifiableSet(ret);
    }

    /**
     * Inverse roles appear in the result as described at revObjectRole.
     */
    public Set<DLLObjectRole> getReverseInclusions(final DLLBasicObjectRole r) {
            Set<DLLObjectRole> ret = revObjectRole.get(r);
            if(ret==null) return Collections.emptySet();
            return Collections.unmodifiableSet(ret);
    }

    public Set<DLLDataRole> getReverseInclusions(final DLLDataRole r) {
            Set<DLLDataRole> ret = revDataRole.get(r);
            if(ret==null) return Collections.emptySet();
            return Collections.unmodifiableSet(ret);
    }

    /**
     * Counts left-side keys, not pairs: A -> B and A -> C add 1. After prepare() every positive
     * key also has a negative key, so the count can rise without any new axiom.
     */
    public int size() {
            int size = 0;
            size += positive.size();
            size += negative.size();
            size += objectRoleInclusions.size();
            size += dataRoleInclusions.size();
            return size;
    }
    
	/**
	 * Creates the value set on first use; returns false when the pair is already present.
	 */
	private <T,U>  boolean multiValueMapAdd(final T key,final U value, final Map<T,Set<U>> multiValueMap) {
		Set<U> existing = multiValueMap.get(key);
    	if(existing==null) {
    		existing = new HashSet<U>();
    		multiValueMap.put(key,existing);
    	}
    	return existing.add(value);
	}

	/**
	 * The reverse pair is written only when the forward pair is new, keeping the two maps in step.
	 */
	private <T,U>  boolean multiValueMapAdd(final T key,final U value, final Map<T,Set<U>> multiValueMap,Map<U,Set<T>> reverse) {
    	boolean ret = multiValueMapAdd(key,value,multiValueMap);
    	if(ret) {
    		multiValueMapAdd(value, key, reverse);
    	}
    	return ret;
	}
    
	

	private <T,U> boolean multiValueMapAddAll(final T key, final Collection<? extends U> values, final Map<T,Set<U>> multiValueMap) {
    	Set<U> existing = multiValueMap.get(key);
    	if(existing==null) {
    		existing = new HashSet<U>();
    		multiValueMap.put(key,existing);
    	}
    	return existing.addAll(values);
	}

	/**
	 * If any value is new, every value is written to the reverse map; values already there change
	 * nothing.
	 */
	private <T,U> boolean multiValueMapAddAll(final T key, final Collection<? extends U> values, final Map<T,Set<U>> multiValueMap,Map<U,Set<T>> reverse) {
    	boolean ret = multiValueMapAddAll(key,values,multiValueMap);
    	if(ret) {
    		for(U u : values) {
    			multiValueMapAdd(u, key, reverse);
    		}
    	}
    	return ret;        
	}

	/** checks to see if the negative inclusions are closed, and makes it so if they are not */
	public void prepare() {
        // Skipped when no concept inclusion was added since the last closure, so repeated calls
        // are cheap.
        if(!niClosed) {
                closeNI();
        }		
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Atomics:\n\t");
		buf.append(getAtomics());
		buf.append("\nObject Roles:\n\t");
		buf.append(getObjectRoles());
		buf.append("\nData Roles:\n\t");
		buf.append(getDataRoles());
		buf.append("\nBasic Annotation Roles:\n\t");
		buf.append(getBasicAnnotationRoles());
		buf.append("\nPositive:\n\t");
		buf.append(positive.toString());
		buf.append("\nNegative:\n\t");
		buf.append(negative.toString());
		buf.append("\nObject Role Inclusions:\n\t");
		buf.append(objectRoleInclusions.toString());
		buf.append("\nData Role Inclusions:\n\t");
		buf.append(dataRoleInclusions.toString());
		buf.append("\n");
		return buf.toString();
	}
	
	/**
	 * Double dispatch on the right side: accept calls back one visit method, which sets ret. lft
	 * must be assigned before accept, as process does.
	 */
	private class ConceptInclusionAdditionProcessor implements DLLGeneralConceptVisitor {
        private boolean ret;
        private DLLBasicConcept lft;

        public boolean process(final DLLBasicConcept lft, final DLLGeneralConcept rgt) {
        	this.lft = lft;
            rgt.accept(this);
            return ret;
        }
        
		public void visit(final DLLBasicConcept c) {
            ret = multiValueMapAdd(lft, c,positive,revPositive);			
		}

		public void visit(final DLLNot c) {
            ret = multiValueMapAdd(lft, c.getBasicConcept(),negative,revNegative);			
		}
		
	}
	
	/**
	 * Visits the left role first with isLeft true to record its basic role and whether it was
	 * inverse, then the right role to store a pair keyed by a basic role. Example: inverse(P) -> Q
	 * is stored as P -> inverse(Q), and inverse(P) -> inverse(Q) as P -> Q.
	 */
	private class ObjectRoleInclusionAdditionProcessor implements DLLObjectRoleVisitor {

        private boolean ret;
        private DLLBasicObjectRole lft;
        private boolean invert;
        private boolean isLeft;

        public boolean process(final DLLObjectRole lft, final DLLObjectRole rgt) {
        	this.isLeft = true;
        	lft.accept(this);
        	this.isLeft = false;
            rgt.accept(this);
            return ret;
        }		
		public void visit(final DLLBasicObjectRole r) {
			if(isLeft) {
				invert = false;
				this.lft = r;
			} else {
				if(invert) {
					// Left was inverse(lft): inverse(lft) -> r becomes lft -> inverse(r), and the
					// reverse map gets inverse(lft) under r.
					ret = multiValueMapAdd(this.lft, TermFactory.inverseOf(r), objectRoleInclusions);
					if(ret) {
						multiValueMapAdd(r, TermFactory.inverseOf(lft), revObjectRole);
					}
				} else {
					ret = multiValueMapAdd(this.lft, r, objectRoleInclusions);
					if(ret) {
						multiValueMapAdd(r, lft, revObjectRole);
					}
				}
			}
		}
		
		public void visit(final DLLInverseObjectRole r) {
			if(isLeft) {
				invert = true;
				this.lft = r.getBasicRole();
			} else {
				if(invert) {
					// inverse(lft) -> inverse(b) is the same as lft -> b, so the basic role is
					// stored and the reverse key is b.
					ret = multiValueMapAdd(this.lft, r.getBasicRole(), objectRoleInclusions);
					if(ret) {
						multiValueMapAdd(r.getBasicRole(), lft, revObjectRole);
					}
				} else {
					ret = multiValueMapAdd(this.lft, r, objectRoleInclusions);
					if(ret) {
						// lft -> inverse(b) is the same as inverse(lft) -> b, so the reverse entry
						// under b is inverse(lft).
						multiValueMapAdd(r.getBasicRole(), TermFactory.inverseOf(lft), revObjectRole);
					}
				}
			}
		}
	}
}
