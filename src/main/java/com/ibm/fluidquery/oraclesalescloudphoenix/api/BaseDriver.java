package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.ExtensionTemplate;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The JDBC driver of a product. URL: jdbc:name://host[:port][;property=value]...; property
 * names are compared ignoring case.
 */
public class BaseDriver implements Driver
{
	private static final Map<Class<?>, Registration> REGISTRY = new ConcurrentHashMap<Class<?>, Registration>();

	/**
	 * Registers driver with DriverManager under name, with the product's definition and its
	 * property templates (null ones are skipped).
	 */
	public static void register(String name, BaseDriver driver, DataSourceDefinition definition,
		ExtensionTemplate... templates)
	{
		REGISTRY.put(driver.getClass(), new Registration(name, definition, templates));
		try
		{
			DriverManager.registerDriver(driver);
		}
		catch (SQLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void runFromCommandLine(BaseDriver driver)
	{
		Registration r = driver.registration();
		System.out.println(r.name + " JDBC driver, version " + r.definition.getVersion());
	}

	private Registration registration()
	{
		return REGISTRY.get(getClass());
	}

	public String getUrlPrefix()
	{
		return "jdbc:" + registration().name.toLowerCase() + ":";
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.toLowerCase().startsWith(getUrlPrefix());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Registration r = registration();
		ConnectionInfo resolved = new ConnectionInfo();
		PropertyMap given = given(url, info);
		for (ExtensionTemplate template : r.templates)
			if (template != null)
				template.properties().resolve(given, resolved);
		BaseImplConnection connection;
		try
		{
			connection = (BaseImplConnection) Class.forName(getClass().getPackageName() + "." + r.name + "ImplConnection")
				.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new SQLException(e.getMessage(), "HY000", e);
		}
		connection.open(r.definition, resolved, url);
		return connection;
	}

	/**
	 * The URL's host, port and properties, then those of info that the URL does not set.
	 */
	private PropertyMap given(String url, Properties info) throws SQLException
	{
		String[] parts = url.substring(getUrlPrefix().length()).split(";");
		if (!parts[0].startsWith("//"))
			throw new SQLException("Invalid URL " + url + ": expected " + getUrlPrefix() + "//host[:port]", "08001");
		PropertyMap given = new PropertyMap();
		String host = parts[0].substring(2);
		int colon = host.lastIndexOf(':');
		given.put("serverName", colon < 0 ? host : host.substring(0, colon));
		if (colon >= 0)
			given.put("portNumber", host.substring(colon + 1));
		for (int i = 1; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				given.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
		}
		if (info != null)
			for (String name : info.stringPropertyNames())
				given.putIfAbsent(name, info.getProperty(name));
		return given;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();
		PropertyMap given = acceptsURL(url) ? given(url, info) : new PropertyMap();
		for (ExtensionTemplate template : registration().templates)
			if (template != null)
				template.properties().describe(given, infos);
		return infos.toArray(new DriverPropertyInfo[0]);
	}

	@Override
	public int getMajorVersion()
	{
		return Integer.parseInt(registration().definition.getVersion());
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	private static final class Registration
	{
		final String name;
		final DataSourceDefinition definition;
		final ExtensionTemplate[] templates;

		Registration(String name, DataSourceDefinition definition, ExtensionTemplate[] templates)
		{
			this.name = name;
			this.definition = definition;
			this.templates = templates;
		}
	}
}
