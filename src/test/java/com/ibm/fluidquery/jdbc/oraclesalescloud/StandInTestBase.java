/*
 * Base for the driver tests. It starts one StandInService per test class, loads the driver class
 * by name, and clears the service's request log before each test. Helpers build URLs and
 * connections with extra properties, read the first column of a query, and pick out the logged
 * requests for one resource path.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import salescloud.StandInService;

/**
 * Starts the stand-in service for a test class; connects through DriverManager.
 */
public abstract class StandInTestBase
{
	protected static StandInService service;

	@BeforeClass
	public static void startService() throws Exception
	{
		service = StandInService.start();
		Class.forName("com.ibm.fluidquery.jdbc.oraclesalescloud.OracleSalesCloudDriver");
	}

	@AfterClass
	public static void stopService()
	{
		service.stop();
	}

	@Before
	public void clearRequests()
	{
		service.requests.clear();
	}

	protected static String url(String properties)
	{
		// Every URL turns encryption off because the service speaks plain HTTP. Extra properties
		// must start with ';' to append to it.
		return "jdbc:oraclesalescloud://localhost:" + service.getPort() + ";encryptionmethod=noEncryption" + properties;
	}

	protected static Connection connect(String properties) throws SQLException
	{
		return DriverManager.getConnection(url(properties), service.getUser(), service.getPassword());
	}

	/** The first column of every row. */
	protected static List<Object> column(Connection connection, String sql) throws SQLException
	{
		List<Object> values = new ArrayList<Object>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql))
		{
			while (rs.next())
				values.add(rs.getObject(1));
		}
		return values;
	}

	/** The requests for a resource path (after the version) that the service received. */
	protected static List<String> requests(String path)
	{
		List<String> found = new ArrayList<String>();
		for (String request : service.requests)
			if (request.startsWith("/crmRestApi/resources/latest/" + path + "?"))
				found.add(request);
		return found;
	}
}
