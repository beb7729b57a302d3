/*
 * Holds the schema name and entity table list that a REST adapter sets after discovering the
 * service, and reads them back through MetadataFactory's getName and getTables.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataAccessor;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of a REST adapter: its name and the entity tables it discovered.
 */
public class TableFactory implements MetadataFactory
{
	private String schemaName;
	/**
	 * Starts as an empty list, so getTables gives an empty list until setTables replaces it.
	 */
	private List<EntityType> tables = new ArrayList<EntityType>();

	public TableFactory(RestAdapter adapter)
	{
	}

	public DataObject createDataObject()
	{
		// Each call gives a new EntityType owned by this factory, which is not added to the list
		// of tables.
		return new EntityType(this);
	}

	public TableMetadata createTable(TableMetadata table, MetadataAccessor accessor)
	{
		return new EntityType(this);
	}

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	@Override
	public String getName()
	{
		// Null until setSchemaName is called.
		return schemaName;
	}

	public void setTables(ArrayList<EntityType> tables)
	{
		// Keeps the caller's list itself, so later changes to that list show in getTables.
		this.tables = tables;
	}

	@Override
	public List<EntityType> getTables()
	{
		return tables;
	}
}
