package com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.ColumnMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.TableReference;

/**
 * A column as a query names it: the column and the table reference it is read through.
 */
public class QueryColumn
{
	private final TableReference tableRef;
	private final ColumnMetadata def;

	public QueryColumn(TableReference tableRef, ColumnMetadata def)
	{
		this.tableRef = tableRef;
		this.def = def;
	}

	public ColumnMetadata getDef()
	{
		return def;
	}

	public ColumnMetadata getColumn()
	{
		return getDef();
	}

	public TableReference getTableRef()
	{
		return tableRef;
	}
}
