package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.PageRange;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * What a data source is asked for: the columns of one table, the part of the WHERE it may
 * apply, the ORDER BY and the rows wanted.
 */
public class Query
{
	private final TableReference from;
	private final List<QueryColumn> columns;
	private final QueryNode where;
	private final OrderClause orderBy;
	private final PageRange pageRange;

	public Query(TableReference from, List<QueryColumn> columns, QueryNode where, OrderClause orderBy, PageRange pageRange)
	{
		this.from = from;
		this.columns = new ArrayList<QueryColumn>(columns);
		this.where = where;
		this.orderBy = orderBy;
		this.pageRange = pageRange;
	}

	public TableReference getFrom()
	{
		return from;
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public QueryColumn getColumn(int i)
	{
		return columns.get(i);
	}

	public QueryColumn getSelectItem(int i)
	{
		return getColumn(i);
	}

	public QueryNode getWhere()
	{
		return where;
	}

	public OrderClause getOrderBy()
	{
		return orderBy;
	}

	public PageRange getPageRange()
	{
		return pageRange;
	}
}
