package com.ibm.fluidquery.oraclesalescloudphoenix.api;

/**
 * The point through which a connection reaches its data source.
 */
public abstract class EndpointBase
{
	protected final BaseConnection connection;

	public EndpointBase(BaseConnection connection)
	{
		this.connection = connection;
	}

	public abstract void connect(BaseConnection con);

	public abstract void disconnect(BaseConnection con);
}
