package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import java.sql.SQLException;

/**
 * Unchecked error of the query framework. It carries the SQLState and the vendor code that the
 * JDBC layer puts on the SQLException it becomes.
 */
public class QueryException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final String sqlState;
	private final int errorCode;

	public QueryException(String message, String sqlState, int errorCode, Throwable cause)
	{
		super(message, cause);
		this.sqlState = sqlState;
		this.errorCode = errorCode;
	}

	/**
	 * The SQLException the caller sees; a message-less error (an HTTP status) takes its text from
	 * the connection's error texts.
	 */
	public SQLException toSQLException(BaseImplConnection connection)
	{
		String text = getMessage() != null ? getMessage() : connection.getErrorText(errorCode);
		return new SQLException(text, sqlState, errorCode, this);
	}
}
