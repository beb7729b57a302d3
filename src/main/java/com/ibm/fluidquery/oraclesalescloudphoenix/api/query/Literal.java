package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;

/**
 * A value of a query, written in it or bound to a parameter.
 */
public class Literal extends QueryNode
{
	private final Object value;

	public Literal(Object value)
	{
		super(VALUE);
		this.value = value;
	}

	@Override
	public Object evaluate(BaseConnection connection)
	{
		return value;
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
