/*
 * Chooses which REST table definition to query by pulling EQUAL and LIKE values out of a query's
 * WHERE clause and matching them against candidate tables. rewrite starts from the where node.
 * rewriteNode collects column-name parameters, fills the caller's restColumns map with values for
 * key or parameterized columns, and then asks each candidate in array order to match; the first
 * match wins. When nothing matches, the last candidate serves as the fallback. The visit overrides
 * are empty; rewriteNode calls accept on the nodes whose values it consumed.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Comparison;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.FunctionCall;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.LimitClause;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Literal;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.OrderClause;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryContext;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryGroup;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryList;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryNode;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryVisitor;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.SortClause;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.ValueListPredicate;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.ColumnDef;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.TableDef;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryRewriter extends QueryVisitor {
	/**
	 * Static and never written in this class; it is passed as the alias map to each candidate
	 * match.
	 */
	protected static final Map<String,String> ALIASES = new HashMap<>();

	private BaseConnection context;
	private Query query;

	public QueryRewriter(Query query, SalesCloudConnection context) {
		this.context = context;
		this.query = query;
	}

	@Override
	public void visit(QueryList qlist)
			throws QueryException {
	}

	@Override
	public void visit(QueryGroup group) throws QueryException {
	}

	@Override
	public void visit(Comparison comparison)
			throws QueryException {
	}

	@Override
	public void visit(ValueListPredicate valueListPredicate)
			throws QueryException {
	}

	@Override
	public void visit(QueryContext queryContext)
			throws QueryException {
	}

	@Override
	public void visit(SortClause sortClause)
			throws QueryException {
	}

	@Override
	public void visit(LimitClause limitClause) throws QueryException {
	}

	@Override
	public void visit(OrderClause orderClause)
			throws QueryException {
	}

	@Override
	public void visit(FunctionCall functionCall)
			throws QueryException {
	}

	@Override
	public void visit(Literal literal)
			throws QueryException {
	}


	/**
	 * candidates must be non-empty, because the last entry is the fallback and an empty array
	 * would throw ArrayIndexOutOfBoundsException. rewriteNode returns null only when no candidate
	 * matched and the last path holds a '{'. rewrite then still returns that last candidate, so
	 * the result is never null.
	 */
	TableDef rewrite(Map<ColumnDef, Object> restColumns,
			TableDef[] candidates) throws QueryException {
	TableDef table = rewriteNode(this.context, this.query.getWhere(), restColumns, candidates, ALIASES);
		if(table == null)
			table = candidates[candidates.length - 1];

		return table;
	}
	
	
	/*
	 * Look through comparison trees for column values.
	 * If a comparison is not against a value, return the last candidate.
	 * Each value found is added to the parameters for rewriting
	 * the REST query, and its query node is visited again.
	 */
	protected final TableDef rewriteNode(BaseConnection context, QueryNode queryNode,
		Map<ColumnDef, Object> restColumns, TableDef[] candidates,
		Map<String,String> columnAliases) throws QueryException
	{
		// Maps column name to a one-element value array; a later comparison on the same column
		// overwrites an earlier one.
		Map<String, String[]> restParams = new HashMap<String, String[]>();

		if (queryNode == null)
		{
			// no filter: the candidates are tried without parameters
		}
		else
		{
			switch(queryNode.getType())
			{
			// A lone comparison is the whole filter, so it either yields one parameter or sends
			// the search straight to the fallback.
			case Comparison.EQUAL:
			case Comparison.LIKE:
				{
					 
					Comparison c = (Comparison) queryNode;
					// A comparison whose right side is not a literal value cannot become a
					// parameter, so the fallback is returned at once, without trying any match.
					if(c.getRight().getType() != QueryNode.VALUE)
						return candidates[candidates.length - 1];

					ColumnDef critColumn = (ColumnDef) c.getLeft().getColumn();
					Object key = c.getValue(context, critColumn.getSqlType());
					// A null value adds no parameter but still falls through to matching, so the
					// candidates are tried with an empty parameter map.
					if (key == null) {
						break;
					}

					String toStr = critColumn.format(key, context);

					// values containing wildcard characters are not passed as parameters
					if (queryNode.getType() == Comparison.LIKE && hasWildcard(toStr))
						break;

					restParams.put(critColumn.getName(), new String[] {toStr});
					
					// Only columns with a parameter or that are keys reach the caller's map, which
					// is changed in place.
					if (critColumn.getParameter() != null || critColumn.isKey())
						restColumns.put(critColumn, key);

					queryNode.accept(this);
				}
				break;

			// Each child that is EQUAL or LIKE against a literal, with a non-null and
			// wildcard-free value, adds a parameter. The break at a non-literal right side only
			// leaves the inner switch, so other children are skipped rather than forcing the
			// fallback. For example, a = 1 AND b > 2 still matches on a.
			case QueryNode.AND_LIST:
				{
					List<Integer> pruneList = new LinkedList<Integer>();
					QueryList qlist = (QueryList)queryNode;
					
					for (int i = 0; i < qlist.size(); i++) {
						QueryNode qn = qlist.get(i);
						switch (qn.getType()) {
							case Comparison.EQUAL:
							case Comparison.LIKE:
								Comparison c = (Comparison) qn;
								if (c.getRight().getType() != QueryNode.VALUE)
									break;

								ColumnDef critColumn = (ColumnDef) c.getLeft().getColumn();
								Object key = c.getValue(context, critColumn.getSqlType());
								if (key == null)
								    break;

								String toStr = critColumn.format(key, context);

								// values containing wildcard characters are not passed as parameters
								if (qn.getType() == Comparison.LIKE && hasWildcard(toStr))
									break;
									
								restParams.put(critColumn.getName(), new String[] {toStr});
								
								if (critColumn.getParameter() != null || critColumn.isKey())
									restColumns.put(critColumn, key);

								// Records the index of each child whose value was used, so that
								// only those children are visited below.
								pruneList.add(i);
								break;
						}
					}
					
					// the matched children are visited after the list itself
					queryNode.accept(this);
					for (Integer prune: pruneList) {
						qlist.get(prune).accept(this);
					}
				}
				break;

			// Any other root node type returns the fallback without trying a match.
			default:
				return candidates[candidates.length - 1];
			}
		}

		// match returns null when a candidate does not fit the parameters; otherwise its first
		// element is used.
		for (TableDef q: candidates) {
			TableDef[] qarr = q.match(restParams, columnAliases);
			if (qarr != null)
				return qarr[0];
		}

		// A fallback whose path contains '{' is not returned here; null tells the caller that
		// nothing matched.
		if(candidates[candidates.length - 1].getPath().indexOf('{') > -1)
			return null;

		return candidates[candidates.length - 1];
	}

	/**
	 * Returns true for '%', '_' or '\\'. For example, a LIKE value of A_B stays in the filter
	 * instead of becoming a REST parameter.
	 */
	private static boolean hasWildcard(String str)
	{
		
		for (int i=0;i<str.length();i++)
			{
				char c = str.charAt(i);
				if (c == '%' || c == '_' || c == '\\')
					return true;
			}

		return false;
	}
}
