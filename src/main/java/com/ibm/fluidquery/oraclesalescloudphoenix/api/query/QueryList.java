package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions that all hold (AND).
 */
public class QueryList extends QueryNode
{
	private final List<QueryNode> nodes;

	public QueryList(List<QueryNode> nodes)
	{
		super(AND_LIST);
		this.nodes = new ArrayList<QueryNode>(nodes);
	}

	public int size()
	{
		return nodes.size();
	}

	public QueryNode get(int i)
	{
		return nodes.get(i);
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
