/*
 * Translates one parsed SELECT into the framework's Query for a single entity table: every column
 * of the table, a filter tree, an ordering and an optional row range. build walks the ORDER BY,
 * then converts the WHERE through node, which recurses over AND, OR, IN and binary comparisons,
 * resolving names through column and values through literal. Any condition that cannot be
 * expressed is dropped or widened rather than raising an error, and JDBC placeholders take their
 * values from the parameter map given at construction.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Comparison;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Literal;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.OrderClause;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryGroup;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryList;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.QueryNode;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.TableReference;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.ValueListPredicate;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.ColumnDef;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityType;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the framework's query for one table of a SELECT. The WHERE, ORDER BY and LIMIT of a
 * one-table statement are passed on only where the data source applying them can never drop a
 * row that the statement returns, since the SQL engine applies the whole statement after it.
 */
final class QueryBuilder
{
	private final TableReference from;
	/**
	 * One entry per table column, in the table's order; it is both the column list of every Query
	 * and the set that statement names are matched against.
	 */
	private final List<QueryColumn> columns = new ArrayList<QueryColumn>();
	/**
	 * Bound JDBC parameter values, keyed by the parser's parameter index.
	 */
	private final Map<Integer, Object> parameters;
	private final boolean upperCase;

	QueryBuilder(EntityType table, Map<Integer, Object> parameters, boolean upperCase)
	{
		this.from = new TableReference(table);
		this.parameters = parameters;
		this.upperCase = upperCase;
		// Every column is requested whatever the select list names, since the SQL engine does the
		// projection itself.
		for (ColumnDef column : table.getColumns())
			columns.add(new QueryColumn(from, column));
	}

	/**
	 * select is the statement when it reads this table alone, else null.
	 */
	Query build(PlainSelect select)
	{
		// Without a one-table statement nothing is passed on: no filter, an empty order and no
		// range.
		if (select == null)
			return new Query(from, columns, null, new OrderClause(new ArrayList<QueryColumn>()), null);
		List<QueryColumn> order = new ArrayList<QueryColumn>();
		boolean plainOrder = true;
		// A missing ORDER BY counts as an empty one, leaving plainOrder true.
		for (OrderByElement element : select.getOrderByElements() == null ? new ArrayList<OrderByElement>() : select.getOrderByElements())
		{
			QueryColumn column = column(element.getExpression());
			if (column != null)
				order.add(column);
			// Unrecognised ORDER BY expressions are left out of the order, but they, DESC and
			// NULLS FIRST/LAST all clear plainOrder.
			plainOrder &= column != null && element.isAsc() && element.getNullOrdering() == null;
		}
		QueryNode where = select.getWhere() == null ? null : node(select.getWhere());
		// The range hangs on the statement's own WHERE, even one node dropped entirely: with any
		// filter the source's first rows may not be the ones that match.
		return new Query(from, columns, where, new OrderClause(order), select.getWhere() == null && plainOrder ? pageRange(select) : null);
	}

	/**
	 * LIMIT n OFFSET m of a statement that only picks rows and columns, under their own names,
	 * asks for the first m + n rows; the engine then applies the offset.
	 */
	private PageRange pageRange(PlainSelect select)
	{
		// Only a literal row count can become a limit; FETCH, DISTINCT, GROUP BY and HAVING change
		// how many source rows make up each result row.
		if (select.getLimit() == null || !(select.getLimit().getRowCount() instanceof LongValue) || select.getFetch() != null
			|| select.getDistinct() != null || select.getGroupBy() != null || select.getHaving() != null)
			return null;
		// A computed expression or an alias in the select list disables the range.
		for (SelectItem<?> item : select.getSelectItems())
			if (!(item.getExpression() instanceof AllColumns) && !(item.getExpression() instanceof Column) || item.getAlias() != null)
				return null;
		// LIMIT's own OFFSET wins over a separate OFFSET clause; with neither, the offset is 0.
		Expression offset = select.getLimit().getOffset() != null ? select.getLimit().getOffset()
			: select.getOffset() == null ? new LongValue(0) : select.getOffset().getOffset();
		if (!(offset instanceof LongValue))
			return null;
		// For example, LIMIT 10 OFFSET 20 gives 30, so the source returns rows 0 to 29 and the
		// engine skips the first 20; sums above Integer.MAX_VALUE are capped there.
		long rows = ((LongValue) select.getLimit().getRowCount()).getValue() + ((LongValue) offset).getValue();
		return new PageRange(0, (int) Math.min(rows, Integer.MAX_VALUE));
	}

	/**
	 * AND keeps the conditions it can pass on, with at most one OR group or IN list, put last;
	 * OR passes on only equalities on one column; IN only literal values.
	 */
	private QueryNode node(Expression e)
	{
		if (e instanceof Parenthesis)
			return node(((Parenthesis) e).getExpression());
		if (e instanceof AndExpression)
		{
			List<QueryNode> conditions = new ArrayList<QueryNode>();
			QueryNode choice = null;
			// Unconvertible conjuncts are dropped, which only widens the rows returned; of several
			// OR groups or IN lists only the first is kept.
			for (Expression part : flatten(e, AndExpression.class, new ArrayList<Expression>()))
			{
				QueryNode n = node(part);
				if (n instanceof QueryGroup || n instanceof ValueListPredicate)
					choice = choice == null ? n : choice;
				else if (n != null)
					conditions.add(n);
			}
			if (choice != null)
				conditions.add(choice);
			// No condition gives null, meaning no filter; a single one is returned without a
			// QueryList around it.
			return conditions.isEmpty() ? null : conditions.size() == 1 ? conditions.get(0) : new QueryList(conditions);
		}
		if (e instanceof OrExpression)
		{
			List<QueryNode> equalities = new ArrayList<QueryNode>();
			for (Expression part : flatten(e, OrExpression.class, new ArrayList<Expression>()))
			{
				QueryNode n = node(part);
				// Dropping a disjunct would narrow the rows, so one unconvertible part voids the
				// whole OR; every part must be = on the same column definition, e.g. a = 1 OR a =
				// 2 passes, a = 1 OR b = 2 does not.
				if (!(n instanceof Comparison) || n.getType() != Comparison.EQUAL
					|| !equalities.isEmpty() && n.getLeft().getDef() != equalities.get(0).getLeft().getDef())
					return null;
				equalities.add(n);
			}
			return new QueryGroup(equalities);
		}
		if (e instanceof InExpression)
		{
			InExpression in = (InExpression) e;
			QueryColumn column = filterColumn(in.getLeftExpression());
			// NOT IN, a subquery on the right, or an unknown or date-time column gives no filter.
			if (in.isNot() || column == null || !(in.getRightExpression() instanceof ExpressionList))
				return null;
			List<QueryNode> values = new ArrayList<QueryNode>();
			for (Object item : (ExpressionList<?>) in.getRightExpression())
			{
				// One value that is not a literal or bound parameter drops the whole IN list.
				Literal value = literal((Expression) item);
				if (value == null)
					return null;
				values.add(value);
			}
			return new ValueListPredicate(column, values);
		}
		int operator = operator(e);
		// 0 marks an unsupported expression, such as IS NULL or a function call; every nonzero
		// operator comes from a BinaryExpression, which makes the casts below hold.
		if (operator == 0)
			return null;
		QueryColumn column = filterColumn(((BinaryExpression) e).getLeftExpression());
		Literal value = literal(((BinaryExpression) e).getRightExpression());
		// Only column-operator-value order is recognised, so 5 < a gives null; LIKE on a key
		// column is also not passed on.
		if (column == null || value == null || operator == Comparison.LIKE && ((ColumnDef) column.getDef()).isKey())
			return null;
		return new Comparison(operator, column, value);
	}

	private static List<Expression> flatten(Expression e, Class<? extends BinaryExpression> kind, List<Expression> parts)
	{
		// Parenthesised operands of the same kind are opened too, so (a AND b) AND c yields a, b,
		// c; other operands keep their parentheses, which node strips.
		Expression inner = e instanceof Parenthesis ? ((Parenthesis) e).getExpression() : e;
		if (kind.isInstance(inner))
		{
			flatten(((BinaryExpression) inner).getLeftExpression(), kind, parts);
			flatten(((BinaryExpression) inner).getRightExpression(), kind, parts);
		}
		else
			parts.add(e);
		return parts;
	}

	private static int operator(Expression e)
	{
		if (e instanceof EqualsTo)
			return Comparison.EQUAL;
		if (e instanceof GreaterThanEquals)
			return Comparison.GREATER_EQUAL;
		if (e instanceof GreaterThan)
			return Comparison.GREATER;
		if (e instanceof MinorThan)
			return Comparison.LESS;
		if (e instanceof MinorThanEquals)
			return Comparison.LESS_EQUAL;
		if (e instanceof NotEqualsTo)
			return Comparison.NOT_EQUAL;
		if (e instanceof LikeExpression)
		{
			LikeExpression like = (LikeExpression) e;
			// NOT LIKE, an ESCAPE clause and other keywords such as ILIKE give 0.
			boolean plain = !like.isNot() && like.getEscape() == null && like.getLikeKeyWord() == LikeExpression.KeyWord.LIKE;
			return plain ? Comparison.LIKE : 0;
		}
		return 0;
	}

	private QueryColumn column(Expression e)
	{
		if (!(e instanceof Column))
			return null;
		// The folded statement name is compared with each column's engineName form; the first
		// match wins and no match gives null.
		String name = BaseImplConnection.fold(((Column) e).getColumnName());
		for (QueryColumn column : columns)
			if (BaseImplConnection.engineName(column.getDef().getName(), upperCase).equals(name))
				return column;
		return null;
	}

	/**
	 * A column whose comparisons can be passed on: not a date-time, whose form in SQL is not the
	 * service's.
	 */
	private QueryColumn filterColumn(Expression e)
	{
		QueryColumn column = column(e);
		// Only java.sql.Types.TIMESTAMP columns are excluded.
		return column == null || column.getDef().getDataType().getSqlType() == Types.TIMESTAMP ? null : column;
	}

	private Literal literal(Expression e)
	{
		Object value = null;
		if (e instanceof StringValue)
			value = ((StringValue) e).getNotExcapedValue();
		else if (e instanceof LongValue)
			value = ((LongValue) e).getValue();
		else if (e instanceof DoubleValue)
			value = new BigDecimal(e.toString());
		else if (e instanceof JdbcParameter)
			value = parameters.get(((JdbcParameter) e).getIndex());
		return value == null ? null : new Literal(value);
	}
}
