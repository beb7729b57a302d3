package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

/**
 * A path through which an entity's rows are read.
 */
public class EntityField extends TableDef
{
	public EntityField(String path)
	{
		super(path);
	}
}
