/*
 * An IN test of type 30: one column and a copied list of value nodes.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * column IN (value, ...).
 */
public class ValueListPredicate extends QueryNode
{
	private final QueryColumn left;
	private final List<QueryNode> values;

	public ValueListPredicate(QueryColumn left, List<QueryNode> values)
	{
		super(VALUE_LIST);
		this.left = left;
		this.values = new ArrayList<QueryNode>(values);
	}

	@Override
	public QueryColumn getLeft()
	{
		return left;
	}

	/**
	 * Evaluates each value node against the connection without conversion, so array positions
	 * match list positions; an empty list gives an empty array.
	 */
	public Object[] getValues(BaseConnection connection)
	{
		Object[] result = new Object[values.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = values.get(i).evaluate(connection);
		return result;
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
