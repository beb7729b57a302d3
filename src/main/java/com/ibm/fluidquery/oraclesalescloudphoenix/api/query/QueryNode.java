package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;

/**
 * A node of a query's filter. Its type: 21 to 27 a comparison by its operator (=, >=, >, <, <=,
 * !=, LIKE), 28 an AND list, 29 an OR group, 30 an IN list, 34 a literal value.
 */
public abstract class QueryNode
{
	public static final int AND_LIST = 28;
	public static final int OR_GROUP = 29;
	public static final int VALUE_LIST = 30;
	public static final int VALUE = 34;

	private final int type;

	protected QueryNode(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * The column the node tests; null for a node that tests none.
	 */
	public QueryColumn getLeft()
	{
		return null;
	}

	public Object evaluate(BaseConnection connection)
	{
		return null;
	}

	public abstract void accept(QueryVisitor visitor);
}
