/*
 * Translates a parsed SQL query into one or more REST request URLs for the sales cloud service. It
 * chooses between a named finder parameter, a "q" filter parameter, or key values substituted into
 * the URL path. buildQuery creates the first RestUrl, then walks the WHERE clause through the
 * visit methods, which record equality conditions per finder in finderIndexes, the first
 * filterable condition in queryConditions, and key values in boundValues. Group and value-list
 * visits replace the shared requests set with one URL per value. Afterwards buildQuery picks the
 * best finder, adds its parameter to every URL, and rejects any URL still holding a {placeholder};
 * because fields keep state between calls, one visitor serves one query.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceException;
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
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityField;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityType;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FinderQueryVisitor extends QueryVisitor {

	private String finderList = null;
	/**
	 * Maps a select-list position to the string value of a key column compared with =; a key
	 * column that is not in the select list lands under -1, since indexOf finds no match.
	 * buildQuery and visit(QueryList) hand this same map to the first request.
	 */
	private Map<Integer , String> boundValues = new HashMap<Integer , String>();

	public Map<Integer, String> getBoundValues() {
		return boundValues;
	}

	/**
	 * Owned by the caller; group and value-list visits clear it and refill it, and later visits
	 * read its first element as the template URL.
	 */
	private LinkedHashSet<RestUrl> requests = null;
	private BaseConnection context = null;
	protected static final Map<String, String> globalOptions = new HashMap<String, String>();

	/**
	 * Set by isFinderGroup or matchesParentValues when the URL path still has a {placeholder}; it
	 * makes the group and value-list visits substitute values into the path instead of adding q
	 * parameters.
	 */
	private boolean parentMode;

	private ColumnDef[] columns;
	/**
	 * Set once a group or value-list visit has added a q parameter to each URL, so buildQuery adds
	 * no second one.
	 */
	private boolean queryApplied = false;
	private boolean keyed = false;

	/**
	 * Finder name to the equality conditions seen for it, in the order finders were first met;
	 * findBestFinder keeps the earlier entry on ties, so this order matters.
	 */
	private final LinkedHashMap<String, ArrayList<FinderCondition>> finderIndexes = new LinkedHashMap<String, ArrayList<FinderCondition>>();
	/**
	 * Finder name to its declared key columns, parsed from finderList in buildQuery.
	 */
	private final HashMap<String, ArrayList<String>> finderKeys = new HashMap<String, ArrayList<String>>();
	/**
	 * Holds at most one condition, because visit(Comparison) records only while it is empty.
	 */
	private final ArrayList<FinderCondition> queryConditions = new ArrayList<FinderCondition>();
	private boolean finderMatched = false;

	public FinderQueryVisitor(BaseConnection context, LinkedHashSet<RestUrl> requests) {
		this.context = context;
		this.requests = requests;
	}

	/**
	 * The order of steps matters: finderList is only read from the table options during
	 * visit(Comparison), so parsing the finders must follow the visit.
	 */
	public void buildQuery(Query query, SalesCloudConnection connection) throws DataSourceException {

		captureColumns(query);

		StringBuilder directory = new StringBuilder();

		directory.append(connection.getServiceInfo().getBaseUrl());

		EntityField[] fields = ((EntityType) query.getFrom().getTable()).getFields();
		Map<ColumnDef, Object> includes = new HashMap<ColumnDef, Object>();

		QueryRewriter rewriter = new QueryRewriter(query, connection);

		directory.append(rewriter.rewrite(includes, fields).getPath());

		RestUrl url = new RestUrl(directory);

		requests.add(url);		

		// Cleared so that a condition left from an earlier build cannot become this query's q
		// parameter.
		queryConditions.clear();

		QueryNode filter = query.getWhere();

		// Only some filter shapes are visited: a lone comparison, a list, a value list tied to the
		// path or to a queryable column, or a group of equalities on one column. Any other filter
		// adds nothing here.
		if (filter instanceof Comparison) {
			filter.accept(this);
			url.setParamValues(boundValues);
		} 
		else if (filter instanceof QueryList) {
			filter.accept(this);
			url.setParamValues(boundValues);
		} 
		else if (filter instanceof ValueListPredicate) {
			if(matchesParentValues((ValueListPredicate) filter))
				filter.accept(this);
		} 
		else if (filter instanceof QueryGroup && isFinderGroup((QueryGroup) filter)) {
			filter.accept(this);
		}

		// finderList has the form "name:col:col;name2:col". Entries without a colon are
		// skipped. With "PrimaryKey:Id;ByName:Name" and filter Id=5, every request gets
		// finder=PrimaryKey;Id=5.
		if(filter instanceof QueryList || filter instanceof Comparison){

			String[] indexes = (this.finderList == null) ? null : this.finderList.split(";");

			if(indexes != null){

				for(String index : indexes) {

					int nameOffset = index.indexOf(":");

					if(nameOffset == -1) continue;

					String name = index.substring(0, nameOffset);

					String[] columns = index.substring(nameOffset + 1).split(":");

					if(columns != null){
						// A later entry with the same name replaces the columns of the earlier
						// one.
						finderKeys.put(name, new ArrayList<String>( Arrays.asList(columns)));
					}
				}

				Entry<String, ArrayList<FinderCondition>> entry = findBestFinder();

				if(entry != null){

					finderMatched = true;

					ArrayList<String> finderColumns = finderKeys.get(entry.getKey());

					if(finderColumns != null && finderColumns.size()>0){

						ArrayList<FinderCondition> conditions = entry.getValue();

						StringBuilder finderDetail = new StringBuilder();  
						// With conditions Name=A and Region=B under finder ByName, the value is
						// ByName;Name=A,Region=B, using the columns' field names.
						finderDetail.append(entry.getKey() + ';');
						boolean first = true;

						for(FinderCondition condition : conditions){
							if(first)
								first =false;
							else
								finderDetail.append(',');

							finderDetail.append(condition.toString());
						}

						// The finder goes on every URL, including those a group or value-list
						// visit created.
						for(RestUrl nextUrl: requests) {
							nextUrl.addParameter("finder", finderDetail.toString());
						}
					}
				}
			}
			// A "q" parameter is added only when no finder matched and no group or value list visit
			// already set one, and it holds only the first recorded condition.
			if(!finderMatched && !this.queryApplied && queryConditions.size()>0){
				for(RestUrl nextUrl: requests) {
					nextUrl.addParameter("q", queryConditions.get(0).toString());
				}
			}
		}

		// Any remaining {placeholder} means a required key value was not supplied.
		for(RestUrl requestUrl: requests) {

			String remainder = requestUrl.toString();

			if(remainder.indexOf('{') != -1)
			{
				EntityType mainEntity = (EntityType)query.getFrom().getTable();
				// For .../Accounts/{AccountId}/Contacts the error names the schema-qualified
				// entity and AccountId.
				int i1 = remainder.indexOf('{');
				int i2 = remainder.indexOf('}', i1 + 1);
				throw connection.getErrorFactory().missingKeyValue((query.getFrom().getTable().getSchema().getName() + '.' + mainEntity.getName()), remainder.substring(i1 + 1, i2));
			}
		}
	}

	/**
	 * Visit methods map a column to its result position by indexOf in this array, so it must be
	 * filled before any visit.
	 */
	private void captureColumns(Query query) {
		int count = query.getColumnCount();

		columns = new ColumnDef[count];
		for(int i = 0; i < count; i++) {
			columns[i] = (ColumnDef) query.getSelectItem(i).getColumn();
		}
	}

	/**
	 * A finder qualifies only when its declared key-column count equals the number of collected
	 * conditions, and among equal sizes the first one met wins. With PrimaryKey:Id and
	 * ByName:Name:Region, conditions on Name and Region select ByName, while a condition on Id
	 * alone returns PrimaryKey at once.
	 */
	private Entry<String, ArrayList<FinderCondition>> findBestFinder() {
		Entry<String, ArrayList<FinderCondition>> finder = null;
		/*--------------------------------------------------------------*/
		/* 1.) Find finders where the number of key values exactly       */
		/*     matches the number of finder conditions.                 */
		/* 2.) Take PrimaryKey if it matches.                            */
		/* 3.) Otherwise take the matching finder with the most values, */
		/*     skipping ALTKEY finders.                                 */
		/*--------------------------------------------------------------*/
		for(Entry<String, ArrayList<FinderCondition>> finderEntry : this.finderIndexes.entrySet()) {

			if(finderKeys.get(finderEntry.getKey()) != null && finderKeys.get(finderEntry.getKey()).size() 
					== finderEntry.getValue().size()){
				if(finderEntry.getKey().equalsIgnoreCase("PrimaryKey")){
					finder = finderEntry;
					return finder;
				}		

				else if(finderEntry.getKey().toUpperCase().contains("ALTKEY")){
					continue;	
				}

				else if(finder == null || finderEntry.getValue().size() > finder.getValue().size()){
					finder = finderEntry; 
				}
			}
		}
		return finder;
	}

	/**
	 * Visits each list member under the same rules buildQuery applies to a top-level filter. After
	 * a plain node, the first request receives boundValues, so key values found so far travel with
	 * it.
	 */
	@Override
	public void visit(QueryList list) throws DataSourceException {
		int i = 0, s;

		for(i = 0, s = list.size(); i < s; i++) {
			QueryNode node = list.get(i);
			if (node instanceof QueryGroup) {
				if (isFinderGroup((QueryGroup) node)) {
					node.accept(this);
				}
			} 
			else if (node instanceof ValueListPredicate) {
				if(matchesParentValues((ValueListPredicate) node))
					node.accept(this);
			} 
			else {
				node.accept(this);
				requests.iterator().next().setParamValues(this.boundValues);
			}
		}
	}

	/**
	 * Expands a group of equalities on one column into one request per value. In parent mode the
	 * value replaces the {name} segment, so .../Accounts/{AccountId}/Contacts with values 1 and 2
	 * becomes .../Accounts/1/Contacts and .../Accounts/2/Contacts. Otherwise each copy of the
	 * first URL gets q=Name=value.
	 */
	@Override
	public void visit(QueryGroup group) throws DataSourceException {
		List<ColumnDef> columnList = new ArrayList<ColumnDef>(Arrays.asList(columns));
		String firstUrl = (requests.iterator().next()).toString();

		if(parentMode){
			int i1 = firstUrl.indexOf('{');
			int i2 = firstUrl.indexOf('}', i1 + 1);

			// A group on a different column than the placeholder leaves the requests unchanged.
			if(!((ColumnDef)((Comparison) group.get(0)).getLeft().getColumn()).getName().equalsIgnoreCase(firstUrl.substring(i1 + 1, i2))){
				return;
			}

			requests.clear();

			for(int i = 0, s = group.size(); i < s; i++) {
				Comparison ceq = ((Comparison) group.get(i));
				String filterVal = null;
				if(ceq.getRight().evaluate(context) != null) {
					filterVal = ceq.getRight().evaluate(context).toString();
				}

				// The substring up to i1 - 1 drops the character before '{', taken as the path
				// slash, and a slash is put back before the value.
				String url = firstUrl.substring(0, i1 - 1) + '/' + filterVal + firstUrl.substring(i2 + 1);
				RestUrl urlPrime = new RestUrl(url);

				Map<Integer, String> vals = new HashMap<Integer, String> ();
				// Each new URL carries only this column's value, keyed by its select-list
				// position.
				vals.put(columnList.indexOf(ceq.getLeft().getColumn()), filterVal);
				urlPrime.setParamValues(vals);
				keyed = true;
				requests.add(urlPrime);
			}
		}
		else{
			// The first URL's bound values are kept, and every copy shares that map.
			Map<Integer, String> vals = requests.iterator().next().getParamValues();
			requests.clear();

			for(int i = 0, s = group.size(); i < s; i++) {
				Comparison ceq = ((Comparison) group.get(i));
				RestUrl urlPrime = new RestUrl(firstUrl);
				String filterVal = null;
				if(ceq.getRight().evaluate(context) != null) {
					filterVal = ceq.getRight().evaluate(context).toString();
				}
				urlPrime.addParameter("q", ceq.getLeft().getColumn().getName() + '=' + filterVal );
				urlPrime.setParamValues(vals);
				requests.add(urlPrime);
				queryApplied = true;
			}
		}
	}

	/**
	 * True once a key equality or a path substitution has tied the rows to specific key values.
	 */
	boolean getKeyed(){
		return keyed;
	}

	/**
	 * Records one comparison in up to three ways: a bound value for a key equality, a condition
	 * under each finder named in the column's finderList attribute, and a q condition if none is
	 * recorded yet, the column is queryable and the operator is allowed.
	 */
	@Override
	public void visit(Comparison comparison) throws DataSourceException {
		List<ColumnDef> columnList = new ArrayList<ColumnDef>(Arrays.asList(columns));
		ColumnDef left = (ColumnDef) comparison.getLeft().getColumn();
		String rightVal = null;
		// Key columns compared for equality are bound, since every row read holds that value.
		if(left.isKey() && comparison.getOperator() == Comparison.EQUAL){
			boundValues.put(columnList.indexOf(comparison.getLeft().getColumn()), comparison.getRight().evaluate(context).toString());
			keyed = true;
		}
		String columnName = ((ColumnDef) comparison.getLeft().getColumn()).getFieldName();

		if(comparison.getRight().evaluate(context) != null) {
			rightVal = comparison.getRight().evaluate(context).toString();
		}

		// Only equalities feed finders.
		if(comparison.getOperator() == Comparison.EQUAL) {

			String finderName = ((ColumnDef) comparison.getLeft().getColumn()).getAttribute("finderList");

			// Decimal values are normalized, so 5.00 and 5.0 both become 5 in the finder value.
			if(comparison.getLeft().getColumn().getTypeName().contains("DECIMAL")){
				rightVal = new BigDecimal(rightVal).stripTrailingZeros().toPlainString();
			}

			if(this.finderList == null){

				// The table's finderList option is read only once, from the table of the first
				// equality visited.
				this.finderList = ((EntityType)comparison.getLeft().getTableRef().getTable()).getOption("finderList");
			}

			if(finderName != null){
				// A column can belong to several finders, for example PrimaryKey:ByName.
				String indexNames[] = finderName.split(":"); 

				for(String idx:indexNames){

					FinderCondition fc = new FinderCondition(columnName, rightVal, "=");

					if(this.finderIndexes.get(idx) == null){
						ArrayList<FinderCondition>conditions = new ArrayList<FinderCondition>();
						conditions.add(fc);
						this.finderIndexes.put(idx, conditions);
					}

					else if(!this.finderIndexes.get(idx).contains(fc)){
						// FinderCondition equality compares column names only, so a second
						// equality on the same column keeps the first value.
						this.finderIndexes.get(idx).add(fc);
					}
				}
			}
		}	

		String capability = left.getAttribute("queryable");
		String symbol = this.operatorSymbol(comparison);
		int operator = comparison.getOperator();

		// Only the first filterable comparison is considered, and it is kept only if the column's
		// queryable attribute is true.
		if(symbol != null && this.isFilterable(symbol, operator, left) && queryConditions.size()==0){
			FinderCondition fc = new FinderCondition(columnName, rightVal, symbol);
			if(capability != null && capability.equalsIgnoreCase("true"))
				queryConditions.add(fc);
		}
	}

	// Boolean columns, and >=, <= or != on character columns, cannot be filtered.
	private boolean isFilterable(String symbol, int operator, ColumnDef left) {

		if(left.getDataType().getSqlType() == Types.BOOLEAN){
			return false;
		}

		if((operator == Comparison.LESS_EQUAL || operator == Comparison.GREATER_EQUAL || operator == Comparison.NOT_EQUAL)
				&& (left.getDataType().getSqlType() == Types.VARCHAR || left.getDataType().getSqlType() == Types.LONGVARCHAR)){
			return false;
		}
		return true;
	}

	/**
	 * Works like the group visit but takes its values from the list: in parent mode it builds one
	 * path-substituted URL per value, otherwise one copy of the first URL per value with
	 * q=Column=value.
	 */
	@Override
	public void visit(ValueListPredicate list) throws DataSourceException {
		List<ColumnDef> columnList = new ArrayList<ColumnDef>(Arrays.asList(columns));
		String firstUrl = (requests.iterator().next()).toString();
		ColumnDef column = (ColumnDef)list.getLeft().getColumn();

		if(parentMode)
		{
			int i1 = firstUrl.indexOf('{'), i2;

			i2 = firstUrl.indexOf('}', i1 + 1);

			requests.clear();

			for(Object filterVal : list.getValues(context)) {
				RestUrl urlPrime = new RestUrl(firstUrl.substring(0, i1 - 1) + '/' + filterVal.toString() + firstUrl.substring(i2 + 1));

				Map<Integer, String> vals = new HashMap<Integer, String> ();
				vals.put(columnList.indexOf(column), filterVal.toString());
				urlPrime.setParamValues(vals);
				keyed = true;
				requests.add(urlPrime);
			}
		}
		else{ 
			Map<Integer, String> vals = requests.iterator().next().getParamValues();
			requests.clear();

			for(int i = 0, s = list.getValues(context).length; i < s; i++) {
				RestUrl urlPrime = new RestUrl(firstUrl);
				urlPrime.addParameter("q",  column.getName() + '=' + list.getValues(context)[i].toString());
				urlPrime.setParamValues(vals);
				requests.add(urlPrime);
				queryApplied = true;
			}
		}
	}

	/**
	 * Functions, literals, contexts and ordering or limit clauses add no filter and no URL.
	 */
	@Override
	public void visit(QueryContext context) throws DataSourceException {
	}

	@Override
	public void visit(SortClause clause) throws DataSourceException {
	}

	@Override
	public void visit(LimitClause clause) throws DataSourceException {
	}

	@Override
	public void visit(OrderClause clause) throws DataSourceException {
	}

	@Override
	public void visit(FunctionCall call) throws DataSourceException {
	}

	@Override
	public void visit(Literal literal) throws DataSourceException {
	}

	/**
	 * A single column-operator-value term; toString renders Name=A, the form used in both the
	 * finder and the q parameters.
	 */
	class FinderCondition {

		public FinderCondition(String columnName, String val, String operatorSymbol){
			this.column = columnName;
			this.value = val;
			this.operator = operatorSymbol;
		}

		private final String column;
		private final String value;
		private final String operator;

		@Override
		public String toString(){
			return this.column + this.operator + this.value;
		}

		/**
		 * Two conditions match when their column names match ignoring case. Value and operator are
		 * not compared, and a null column never matches.
		 */
		@Override
		public boolean equals(Object o){

			if(o instanceof FinderCondition && this.column != null
					&& ((FinderCondition) o).column != null){

				return this.column.equalsIgnoreCase(((FinderCondition) o).column);
			}
			else
				return false;
		}
	}

	/**
	 * Accepts a group only if every member is an equality comparison on the same column name, and
	 * that column's queryable attribute, when set, is true. It also turns on parentMode when the
	 * column's entity has a parent option and the first URL still has a placeholder, even if the
	 * group is then rejected.
	 */
	private boolean isFinderGroup(QueryGroup filter) {
		QueryNode q;
		String columnName;
		ColumnDef column;

		for(int i = 0, s = filter.size(); i < s; i++) {
			if (!(filter.get(i) instanceof Comparison)) {
				return false;
			}
		}

		q = filter.get(0);
		columnName = q.getLeft().getColumn().getName();

		if(((EntityType)q.getLeft().getColumn().getOwner()).getOption("parent") != null){
			if(requests.iterator().next().toString().indexOf('{') != -1)
				parentMode = true;
		}

		for(int i = 0, s = filter.size(); i < s; i++) {
			q = filter.get(i);
			if (!(q instanceof Comparison)) {
				return false;
			}

			column = (ColumnDef) q.getLeft().getColumn();

			if (((Comparison) filter.get(i)).getOperator() != Comparison.EQUAL) {
				return false;
			} 
			else if (!column.getName().equals(columnName)) {
				return false;
			}

			if (column.getAttribute("queryable") != null) {
				if (!column.getAttribute("queryable").equalsIgnoreCase("true")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Without a {placeholder}, the value list is accepted unless its column's queryable attribute
	 * is set to something other than true. With one, parentMode is turned on and the list is
	 * accepted only when the placeholder names this column and the column's entity has a parent
	 * option.
	 */
	private boolean matchesParentValues(ValueListPredicate filter) {
		String firstUrl, filterEntity;
		int i1, i2;
		ColumnDef column = (ColumnDef)filter.getLeft().getColumn();

		firstUrl =  requests.iterator().next().toString();
		i1 = firstUrl.indexOf('{');
		i2 = firstUrl.indexOf('}', i1 + 1);

		EntityType ent = column.getOwner();

		if(i1 == -1 || i2 == -1){ 
			if(column.getAttribute("queryable") != null){
				if(!column.getAttribute("queryable").equalsIgnoreCase("true")){
					return false;
				}
			}
			return true;
		}
		parentMode = true;
		filterEntity = firstUrl.substring(i1 + 1, i2);
		return (filterEntity.equals( column.getName()) && ent.getOption("parent") != null);
	}

	/**
	 * Any operator not listed yields null, and visit(Comparison) then records no q condition for
	 * it.
	 */
	private String operatorSymbol(Comparison filter) {
		switch(filter.getOperator()) {
		case Comparison.EQUAL:
			return "=";
		case Comparison.GREATER_EQUAL:
			return ">=";	
		case Comparison.GREATER:
			return ">";
		case Comparison.LESS:
			return "<";
		case Comparison.LESS_EQUAL:
			return "<=";
		case Comparison.NOT_EQUAL:
			return "!=";
		default:
			return null;
		}
	}

}
