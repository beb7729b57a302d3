/*
 * Base of named schema objects: it keeps the owning metadata factory and the name, both fixed at
 * construction and read back unchanged.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataFactory;

/**
 * A named object of a schema.
 */
public abstract class DataObject
{
	private final MetadataFactory schema;
	private final String name;

	protected DataObject(MetadataFactory schema, String name)
	{
		this.schema = schema;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public MetadataFactory getSchema()
	{
		return schema;
	}
}
