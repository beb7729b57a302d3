package com.ibm.fluidquery.oraclesalescloudphoenix.api.io;

/**
 * A connection to a data source, with the properties it was opened with.
 */
public abstract class ConnectionBase
{
	public ConnectionInfo info;
}
