/*
 * Describes one table of the service. Its name comes from DataObject and its endpoints are fixed
 * at construction. Its options and columns are filled in later through setOptions and setColumns.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataObject;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.TableFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of the service: its REST endpoints, its columns and its options.
 */
public class EntityType extends DataObject implements TableMetadata
{
	private final ResourceEndpoint[] endpoints;
	private final Map<String, String> options = new HashMap<String, String>();
	/**
	 * Not final because setColumns replaces the list object itself, holding the caller's list
	 * rather than a copy.
	 */
	private List<ColumnDef> columns = new ArrayList<ColumnDef>();

	public EntityType(TableFactory factory)
	{
		this(factory, null, new ResourceEndpoint[0]);
	}

	public EntityType(TableFactory factory, String name, ResourceEndpoint[] endpoints)
	{
		super(factory, name);
		this.endpoints = endpoints;
	}

	/**
	 * Returns the endpoints array itself, typed as its EntityField supertype.
	 */
	public EntityField[] getFields()
	{
		return endpoints;
	}

	public ResourceEndpoint[] getEndpoints()
	{
		return endpoints;
	}

	/**
	 * The name the service knows the table by.
	 */
	public String getRemoteName()
	{
		return getName();
	}

	/**
	 * Options are comma-separated key=value pairs, such as "finderList=A:x;B:y;,parent=accounts".
	 */
	public void setOptions(String text)
	{
		// Clearing first makes each call replace every earlier option. An entry without '=', or
		// with '=' first, is skipped. Keys are trimmed but values are kept as written, so
		// "parent=accounts" stores key parent with value accounts.
		options.clear();
		for (String option : text.split(","))
		{
			int eq = option.indexOf('=');
			if (eq > 0)
				options.put(option.substring(0, eq).trim(), option.substring(eq + 1));
		}
	}

	public String getOption(String key)
	{
		return options.get(key);
	}

	public void setParentName(String parentName)
	{
	}

	public void setColumns(ArrayList<ColumnDef> columns)
	{
		this.columns = columns;
	}

	public List<ColumnDef> getColumns()
	{
		return columns;
	}
}
