package com.ibm.fluidquery.oraclesalescloudphoenix.api;

/**
 * How a data source is spoken to: it creates and destroys the endpoint of each connection.
 */
public abstract class Dialect
{
	public Dialect(DataSourceDefinition definition)
	{
	}

	protected abstract EndpointBase createEndpoint(BaseConnection con);

	protected abstract void destroyEndpoint(BaseConnection con);

	final void attach(BaseConnection con)
	{
		con.endpoint = createEndpoint(con);
	}

	final void detach(BaseConnection con)
	{
		if (con.endpoint != null)
			con.endpoint.disconnect(con);
		destroyEndpoint(con);
		con.endpoint = null;
	}
}
