package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import java.util.List;

/**
 * Equalities on one column of which one holds (OR).
 */
public class QueryGroup extends CompoundNode
{
	public QueryGroup(List<QueryNode> nodes)
	{
		super(OR_GROUP, nodes);
	}

	@Override
	public void accept(QueryVisitor visitor)
	{
		visitor.visit(this);
	}
}
