package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalities on one column of which one holds (OR).
 */
public class QueryGroup extends QueryNode
{
	private final List<QueryNode> nodes;

	public QueryGroup(List<QueryNode> nodes)
	{
		super(OR_GROUP);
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
