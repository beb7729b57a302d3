/*
 * Builds query exceptions for Sales Cloud tables. Both methods produce the same message, asking
 * for a mandatory WHERE filter on the named column, with SQL state HY000 and error code 10001.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.ExceptionFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;

public class TableQueryErrors
	extends
		ExceptionFactory
{
	public static final int ERROR_CODE = 10001;

	public TableQueryErrors(String tableName, ConnectionSettings properties) {
		super(tableName, properties);
	}

	public QueryException unableToQuery(String table, String param) {
		return ExceptionFactory.createException(null, "Unable to query table " + table + ". Please add mandatory filter on column " + param + " using where clause.",
				"HY000", ERROR_CODE);
	}

	/**
	 * Delegates, so a missing key value is reported exactly like a missing mandatory filter.
	 */
	public QueryException missingKeyValue(String table, String param) {
		return unableToQuery(table, param);
	}
}
