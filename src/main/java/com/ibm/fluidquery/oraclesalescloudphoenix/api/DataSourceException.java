package com.ibm.fluidquery.oraclesalescloudphoenix.api;

/**
 * Unchecked error raised while a data source builds its requests.
 */
public class DataSourceException extends QueryException
{
	private static final long serialVersionUID = 1L;

	public DataSourceException(String message, String sqlState, int errorCode, Throwable cause)
	{
		super(message, sqlState, errorCode, cause);
	}
}
