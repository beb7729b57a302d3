package com.ibm.fluidquery.oraclesalescloudphoenix.api;

/**
 * The point through which a connection reaches its data source.
 */
public abstract class EndpointBase
{
	public EndpointBase(BaseConnection connection)
	{
	}

	public abstract void connect(BaseConnection con);

	public abstract void disconnect(BaseConnection con);
}
