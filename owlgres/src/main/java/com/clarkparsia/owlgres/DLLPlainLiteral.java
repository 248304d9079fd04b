/*
 * Plain literal made of a value and a language tag. Equality, hashing and printing all use both
 * fields.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.QueryLiteralVisitor;

public class DLLPlainLiteral
	extends
		DLLLiteral
{
	private String language;

	public DLLPlainLiteral(final String value, final String language)
	{
		super(value);
		this.language = language;
	}

	public DLLPlainLiteral(final String value)
	{
		// With no tag given, the language becomes an empty string rather than null. equals,
		// hashCode and toString can then call methods on it, and toString ends with a bare @.
		this(value, new String());
	}

	public String getLanguage()
	{
		return this.language;
	}

	@Override
	public boolean isPlain()
	{
		return true;
	}

	@Override
	public void accept(final QueryLiteralVisitor v)
	{
		v.visit(this);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj instanceof DLLPlainLiteral)
		{
			final DLLPlainLiteral other = (DLLPlainLiteral) obj;
			if (other.getValue().equals(getValue())
				&& other.getLanguage().equals(getLanguage()))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// The product of the two hashes stays consistent with equals, since equals compares both
		// fields. Overflow simply wraps as int arithmetic.
		return getValue().hashCode() * getLanguage().hashCode();
	}

	public String toString()
	{
		return (getValue() + "@" + getLanguage());
	}
}
