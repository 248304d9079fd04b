/*
 * Typed literal pairing a lexical value with a Datatype. It equals another typed literal only when
 * both the value and the datatype match.
 */
package com.clarkparsia.owlgres;

import com.clarkparsia.owlgres.query.Datatype;
import com.clarkparsia.owlgres.query.QueryLiteralVisitor;

public class DLLTypedLiteral
	extends
		DLLLiteral
{
	private Datatype datatype;

	public DLLTypedLiteral(final String value, final Datatype datatype)
	{
		super(value);
		this.datatype = datatype;
	}

	public Datatype getDatatype()
	{
		return this.datatype;
	}

	@Override
	public boolean isTyped()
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
		if (obj instanceof DLLTypedLiteral)
		{
			final DLLTypedLiteral other = (DLLTypedLiteral) obj;
			if (other.getValue().equals(getValue())
				&& other.getDatatype().equals(getDatatype()))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// The product of the value and datatype hashes agrees with equals, which compares the same
		// two fields. Overflow wraps as int arithmetic.
		return getValue().hashCode() * getDatatype().hashCode();
	}

	public String toString()
	{
		// Unlike annotation literals, the value is left unquoted here, giving for example
		// 42^^<uri>.
		return (getValue() + "^^<" + getDatatype().getURI() + ">");
	}
}
