package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataObject;

/**
 * A table as a query reads it.
 */
public class TableReference
{
	private final DataObject table;

	public TableReference(DataObject table)
	{
		this.table = table;
	}

	public DataObject getTable()
	{
		return table;
	}
}
