/*
 * Static helpers that build QueryException values, wrap giving any exception SQLState HY000 and
 * vendor code 0.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;

/**
 * Creates the framework's exceptions.
 */
public class ExceptionFactory
{
	public ExceptionFactory(String tableName, ConnectionSettings settings)
	{
	}

	public static QueryException createException(Throwable cause, String message, String sqlState, int errorCode)
	{
		return new QueryException(message, sqlState, errorCode, cause);
	}

	public static QueryException wrap(Exception e)
	{
		// A null message is kept, so toSQLException takes the text from the connection's error
		// texts for code 0.
		return createException(e, e.getMessage(), "HY000", 0);
	}
}
