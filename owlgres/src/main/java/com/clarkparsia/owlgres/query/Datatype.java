/*
 * Wraps a URI that names a datatype, with equality and hashing handed off to that URI. Predefined
 * constants cover the XML Schema built-in types, each formed by adding a type name to the
 * namespace string below. Because equality compares URIs, a Datatype built elsewhere from the same
 * URI equals the matching constant.
 */
package com.clarkparsia.owlgres.query;

import java.net.URI;

public class Datatype {

	private URI uri;
	
	/**
	 * Namespace prefix for every constant below. For example, the float constant's URI is this
	 * string followed by "float".
	 */
	public final static String XSD = "http://www.w3.org/2001/XMLSchema#";
	
	/**
	 * The constants are shared instances, but matching should use equals, because a separately
	 * built Datatype with the same URI is equal to a constant yet is not the same object.
	 */
	public final static Datatype XSDfloat             = datatype("float");
	public final static Datatype XSDdouble            = datatype("double");
	public final static Datatype XSDint               = datatype("int");
	public final static Datatype XSDlong              = datatype("long");
	public final static Datatype XSDshort             = datatype("short");
	public final static Datatype XSDbyte              = datatype("byte");
	public final static Datatype XSDunsignedByte      = datatype("unsignedByte");
	public final static Datatype XSDunsignedShort     = datatype("unsignedShort");
	public final static Datatype XSDunsignedInt       = datatype("unsignedInt");
	public final static Datatype XSDunsignedLong      = datatype("unsignedLong");
	public final static Datatype XSDdecimal           = datatype("decimal");
	public final static Datatype XSDinteger           = datatype("integer");
	public final static Datatype XSDnonPositiveInteger= datatype("nonPositiveInteger");
	public final static Datatype XSDnonNegativeInteger= datatype("nonNegativeInteger");
	public final static Datatype XSDpositiveInteger   = datatype("positiveInteger");
	public final static Datatype XSDnegativeInteger   = datatype("negativeInteger");
	public final static Datatype XSDboolean           = datatype("boolean");
	public final static Datatype XSDstring            = datatype("string");
	public final static Datatype XSDnormalizedString  = datatype("normalizedString");
	public final static Datatype XSDanyURI            = datatype("anyURI");
	public final static Datatype XSDtoken             = datatype("token");
	public final static Datatype XSDName              = datatype("Name");
	public final static Datatype XSDQName             = datatype("QName");
	public final static Datatype XSDlanguage          = datatype("language");
	public final static Datatype XSDNMTOKEN           = datatype("NMTOKEN");
	public final static Datatype XSDENTITY            = datatype("ENTITY");
	public final static Datatype XSDID                = datatype("ID");
	public final static Datatype XSDNCName            = datatype("NCName");
	public final static Datatype XSDIDREF             = datatype("IDREF");
	public final static Datatype XSDNOTATION          = datatype("NOTATION");
	public final static Datatype XSDhexBinary         = datatype("hexBinary");
	public final static Datatype XSDbase64Binary      = datatype("base64Binary");
	public final static Datatype XSDdate              = datatype("date");
	public final static Datatype XSDtime              = datatype("time");
	public final static Datatype XSDdateTime          = datatype("dateTime");
	public final static Datatype XSDduration          = datatype("duration");
	public final static Datatype XSDgDay              = datatype("gDay");
	public final static Datatype XSDgMonth            = datatype("gMonth");
	public final static Datatype XSDgYear             = datatype("gYear");
	public final static Datatype XSDgYearMonth        = datatype("gYearMonth");
	public final static Datatype XSDgMonthDay         = datatype("gMonthDay");
		
	/**
	 * URI.create throws IllegalArgumentException if the string is not a valid URI.
	 */
	public Datatype(String uri) {
		this.uri = URI.create(uri);
	}
	
	/**
	 * Stores the URI as given, and because toString, equals and hashCode dereference it, it must
	 * be non-null.
	 */
	public Datatype(URI uri) {
		this.uri = uri;
	}
	
	public URI getURI() {
		return uri;
	}
	
	public String toString() {
		return uri.toString();
	}
	
	/**
	 * Two datatypes are equal exactly when their URIs are equal, which keeps this consistent with
	 * hashCode.
	 */
	public boolean equals(Object o) {
		if (o instanceof Datatype) {
			Datatype other = (Datatype)o;
			if (other.getURI().equals(this.getURI())) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public int hashCode() {
		return uri.hashCode();
	}
	
	/**
	 * Called by the constant initializers above to join the namespace and the local type name.
	 */
	private static Datatype datatype(String type) {
		return new Datatype(Datatype.XSD + type);
	}

}
