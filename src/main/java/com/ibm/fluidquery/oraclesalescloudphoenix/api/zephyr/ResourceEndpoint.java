package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceDefinition;

/**
 * A REST resource of a data source, by its path under the service's base URL.
 */
public class ResourceEndpoint extends EntityField
{
	public ResourceEndpoint(DataSourceDefinition dataSource, String path, boolean readOnly)
	{
		super(path);
	}
}
