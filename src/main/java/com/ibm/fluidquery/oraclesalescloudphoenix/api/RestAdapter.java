package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovers the schema of a REST data source: configure reads the service and sets the schema
 * factories.
 */
public abstract class RestAdapter implements TableMetadata
{
	private final DataSourceDefinition dataSource;
	private List<MetadataFactory> factories;

	public RestAdapter(ConnectionMetadata metadata, DataSourceDefinition dataSource, PropertyMap properties)
	{
		this.dataSource = dataSource;
	}

	protected abstract MetadataFactory createFactory();

	protected abstract void configure(BaseConnection connection);

	public abstract int getMetadataVersion();

	public abstract String getCatalogName();

	public abstract String getSchemaName();

	public abstract String getDescription();

	public DataSourceDefinition getDataSource()
	{
		return dataSource;
	}

	protected void setFactories(ArrayList<MetadataFactory> factories)
	{
		this.factories = factories;
	}

	/**
	 * Configures the adapter on the connection and gives the schemas it sets.
	 */
	public List<MetadataFactory> load(BaseConnection connection)
	{
		configure(connection);
		return factories;
	}
}
