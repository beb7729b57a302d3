/*
 * An AND node of type 28 whose accept dispatches to the visitor's QueryList overload.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import java.util.List;

/**
 * Conditions that all hold (AND).
 */
public class QueryList extends CompoundNode
{
	public QueryList(List<QueryNode> nodes)
	{
		super(AND_LIST, nodes);
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
