package com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a connection knows of its data source: the product's driver properties and the
 * connection's own properties.
 */
public class ConnectionMetadata
{
	private static final Map<String, ConnectionSettings> DRIVER_PROPERTIES = new ConcurrentHashMap<String, ConnectionSettings>();

	public ConnectionMetadata(ConnectionSettings settings, ConnectionInfo info)
	{
	}

	/**
	 * The driver properties of a product, from the file "product.properties" beside this class.
	 */
	public static ConnectionSettings getDriverProperties(String product)
	{
		return DRIVER_PROPERTIES.computeIfAbsent(product, name -> {
			Properties file = new Properties();
			try (InputStream in = ConnectionMetadata.class.getResourceAsStream(name + ".properties"))
			{
				file.load(in);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			ConnectionSettings settings = new ConnectionSettings();
			for (String key : file.stringPropertyNames())
				settings.put(key, file.getProperty(key));
			return settings;
		});
	}
}
