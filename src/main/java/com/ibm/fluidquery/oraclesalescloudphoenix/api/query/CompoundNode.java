/*
 * The base of the AND and OR nodes. It keeps a copy of the child list, so later changes to the
 * caller's list do not reach the node.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A node made of other nodes.
 */
public abstract class CompoundNode extends QueryNode
{
	private final List<QueryNode> nodes;

	protected CompoundNode(int type, List<QueryNode> nodes)
	{
		super(type);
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
}
