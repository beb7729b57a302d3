package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.TypeDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A kind of data source: it creates the connections, the schema discovery and the dialect.
 * Its settings are the product's driver properties.
 */
public abstract class DataSourceDefinition
{
	private static final String PATH_KEY = "*pathkey.";

	private final String name;

	public DataSourceDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public ConnectionSettings getSettings()
	{
		return ConnectionMetadata.getDriverProperties(name);
	}

	public ConnectionSettings getProperties()
	{
		return getSettings();
	}

	/**
	 * Path key columns set for tables in the driver properties, as "*pathkey.table=column".
	 */
	public Map<String, String> getPathKeys()
	{
		Map<String, String> keys = new HashMap<String, String>();
		for (Map.Entry<String, String> setting : getSettings().entrySet())
			if (setting.getKey().startsWith(PATH_KEY))
				keys.put(setting.getKey().substring(PATH_KEY.length()), setting.getValue());
		return keys;
	}

	public abstract BaseConnection createConnection(ConnectionInfo spec, PropertyMap props, PropertyMap parameters,
		ConnectionMetadata metadata) throws DataSourceException;

	public abstract TableMetadata createTableMetadata(ConnectionMetadata metadata, PropertyMap parameters)
		throws DataSourceException;

	public abstract String getVersion();

	public abstract TypeDescriptor<?> getTypeDescriptor();

	public abstract Dialect createDialect();

	/**
	 * Sets the SQL engine's connection properties.
	 */
	public abstract void configureProperties(Properties props);
}
