/*
 * Defines the sales cloud data source for the framework. Its factory methods hand back this
 * adapter's connection, schema discoverer and dialect, each built around this definition, while
 * the driver properties for the product name supply the type descriptor and decide case
 * sensitivity.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceDefinition;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.Dialect;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.CoreUtils;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.TypeDescriptor;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityTypeDescriptor;

import java.util.Properties;

public class OracleSalesCloudDriver extends DataSourceDefinition {

	private static final String productName = "OracleSalesCloud";

	/**
	 * Built once from the driver properties for the product name and returned by
	 * getTypeDescriptor.
	 */
	public static final TypeDescriptor<?> productType = new EntityTypeDescriptor(
			ConnectionMetadata.getDriverProperties(productName));

	public OracleSalesCloudDriver() {
		super(productName);
	}

	@Override
	public BaseConnection createConnection(ConnectionInfo spec, PropertyMap props,
			PropertyMap parameters, ConnectionMetadata metadata)
			throws DataSourceException {
		return new SalesCloudConnection(this, spec, props, parameters, metadata);
	}

	@Override
	public TableMetadata createTableMetadata(
			ConnectionMetadata metadata, PropertyMap parameters)
			throws DataSourceException {
		return new SchemaDiscoverer(metadata, this, parameters);
	}

	@Override
	public String getVersion() {
		return "1";
	}

	@Override
	public TypeDescriptor<?> getTypeDescriptor() {
		return productType;
	}

	@Override
	public Dialect createDialect() {
		// The dialect is a RestEndpointFactory bound to this driver.
		return new RestEndpointFactory(this);
	}

	/**
	 * sql.ignore_case is set to the opposite of what CoreUtils.isTrue reports for the
	 * *casesensitive driver property, so a case-sensitive source turns case folding off.
	 */
	@Override
	public void configureProperties(Properties props) {
		props.setProperty(
				"sql.ignore_case",
				String.valueOf(!CoreUtils.isTrue(ConnectionMetadata.getDriverProperties(productName).get(
						"*casesensitive"))));
	}

}
