/*
 * Holds one filter condition: a query column compared with a right-hand node, with the operator
 * kept as the node type (21 to 27). getValue evaluates the right node against the connection and
 * converts the result through the left column's data type.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;

/**
 * column operator value; the operator is the node type.
 */
public class Comparison extends QueryNode
{
	public static final int EQUAL = 21;
	public static final int GREATER_EQUAL = 22;
	public static final int GREATER = 23;
	public static final int LESS = 24;
	public static final int LESS_EQUAL = 25;
	public static final int NOT_EQUAL = 26;
	public static final int LIKE = 27;

	private final QueryColumn left;
	private final QueryNode right;

	public Comparison(int operator, QueryColumn left, QueryNode right)
	{
		super(operator);
		this.left = left;
		this.right = right;
	}

	@Override
	public QueryColumn getLeft()
	{
		return left;
	}

	public QueryNode getRight()
	{
		return right;
	}

	public int getOperator()
	{
		return getType();
	}

	/**
	 * The right side's value as the column's type; null when it has none or does not convert.
	 */
	public Object getValue(BaseConnection connection, int sqlType)
	{
		// A null right value gives null, and so does any conversion failure, such as "abc" for an
		// INTEGER column.
		Object value = right.evaluate(connection);
		try
		{
			// The value passes through toString first, so a Literal holding 42 converts from the
			// text "42".
			return value == null ? null : left.getDef().getDataType().convert(value.toString(), left.getDef(), connection);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
