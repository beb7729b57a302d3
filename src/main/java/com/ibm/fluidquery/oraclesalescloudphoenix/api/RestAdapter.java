package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Discovers the schema of a REST data source: configure reads the service and sets the schema
 * factories.
 */
public abstract class RestAdapter implements TableMetadata
{
	protected final ConnectionMetadata metadata;
	protected final PropertyMap properties;
	private final DataSourceDefinition dataSource;
	private List<MetadataFactory> factories;

	public RestAdapter(ConnectionMetadata metadata, DataSourceDefinition dataSource, PropertyMap properties)
	{
		this.metadata = metadata;
		this.dataSource = dataSource;
		this.properties = properties;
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
	 * Configures the adapter on the connection and gives its schemas; an adapter that sets none
	 * has the one of createFactory.
	 */
	public List<MetadataFactory> load(BaseConnection connection)
	{
		factories = null;
		configure(connection);
		return factories != null ? factories : Collections.singletonList(createFactory());
	}
}
