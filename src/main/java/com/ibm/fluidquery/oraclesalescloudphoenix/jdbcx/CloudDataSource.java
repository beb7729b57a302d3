package com.ibm.fluidquery.oraclesalescloudphoenix.jdbcx;

import com.ibm.fluidquery.jdbcx.oraclesalescloudbase.BaseDataSource;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;

/**
 * A data source of a cloud driver. Its connections come from the driver of the same product
 * (for com.x.jdbcx.p.PDataSource, com.x.jdbc.p.PDriver), whose URL it builds from the server
 * name, the port and implGetPropertyNameValuePairs().
 */
public class CloudDataSource extends BaseDataSource
{
	private static final long serialVersionUID = 1L;

	private String serverName;
	private int portNumber;

	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getServerName() { return serverName; }

	public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
	public int getPortNumber() { return portNumber; }

	@Override
	public Connection getConnection(String user, String password) throws SQLException
	{
		BaseDriver driver;
		try
		{
			driver = (BaseDriver) Class.forName(getClass().getName().replace(".jdbcx.", ".jdbc.").replace("DataSource", "Driver"))
				.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new SQLException(e.getMessage(), "HY000", e);
		}
		Properties info = new Properties();
		if (user != null)
			info.setProperty("user", user);
		if (password != null)
			info.setProperty("password", password);
		return driver.connect(driver.getUrlPrefix() + "//" + serverName + (portNumber == 0 ? "" : ":" + portNumber)
			+ implGetPropertyNameValuePairs(), info);
	}

	@Override
	protected void implAddProperties(Reference ref)
	{
		super.implAddProperties(ref);
		upsertReference(ref, "serverName", serverName);
		upsertReference(ref, "portNumber", Integer.toString(portNumber));
	}

	/**
	 * The URL's ";name=value" pairs of this class's properties: none, since the server name and
	 * port stand in the URL's host part.
	 */
	protected String implGetPropertyNameValuePairs() throws SQLException
	{
		return "";
	}

	protected void append(StringBuilder pairs, String name, String value)
	{
		if (value != null)
			pairs.append(';').append(name).append('=').append(value);
	}

	protected void append(StringBuilder pairs, String name, int value)
	{
		append(pairs, name, String.valueOf(value));
	}

	protected void append(StringBuilder pairs, String name, boolean value)
	{
		append(pairs, name, String.valueOf(value));
	}
}
