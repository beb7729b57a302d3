package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * Visits the parts of a query; each node's accept calls the visit for its kind.
 */
public abstract class QueryVisitor
{
	public abstract void visit(QueryList list);

	public abstract void visit(QueryGroup group);

	public abstract void visit(Comparison comparison);

	public abstract void visit(ValueListPredicate list);

	public abstract void visit(QueryContext context);

	public abstract void visit(SortClause clause);

	public abstract void visit(LimitClause clause);

	public abstract void visit(OrderClause clause);

	public abstract void visit(FunctionCall call);

	public abstract void visit(Literal literal);
}
