package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;

/**
 * Creates the framework's exceptions. An instance is bound to the table and the settings that
 * its errors concern.
 */
public class ExceptionFactory
{
	protected final String tableName;
	protected final ConnectionSettings settings;

	public ExceptionFactory(String tableName, ConnectionSettings settings)
	{
		this.tableName = tableName;
		this.settings = settings;
	}

	public static QueryException createException(Throwable cause, String message, String sqlState, int errorCode)
	{
		return new QueryException(message, sqlState, errorCode, cause);
	}

	public static QueryException wrap(Exception e)
	{
		return e instanceof QueryException ? (QueryException) e : createException(e, e.getMessage(), "HY000", 0);
	}

	public static QueryException create(Exception e)
	{
		return wrap(e);
	}
}
