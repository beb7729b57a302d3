/*
 * Keeps a copy of the ORDER BY columns in their given order. toArray builds a new array on each
 * call, so changing it leaves the clause alone.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of an ORDER BY, in order.
 */
public class OrderClause
{
	private final List<QueryColumn> columns;

	public OrderClause(List<QueryColumn> columns)
	{
		this.columns = new ArrayList<QueryColumn>(columns);
	}

	public QueryColumn[] toArray()
	{
		return columns.toArray(new QueryColumn[0]);
	}
}
