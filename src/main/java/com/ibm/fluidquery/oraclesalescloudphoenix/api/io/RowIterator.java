package com.ibm.fluidquery.oraclesalescloudphoenix.api.io;

/**
 * The rows a data source returns for a query, read forward; values by column index.
 */
public interface RowIterator
{
	boolean next();

	Object getValue(int i);
}
