/*
 * Checks the driver through DriverManager against the local service. Connecting reads the describe
 * endpoint, a wrong password gives error code 401 with the connection's text for that status, and
 * connection properties outside their rules are refused. The default encryption fails against the
 * plain-HTTP service, and main prints the driver name and version.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Connecting through DriverManager, the connection properties, and the command line.
 */
public class DriverTest extends StandInTestBase
{
	@Test
	public void connectsThroughDriverManagerAndCloses() throws Exception
	{
		Connection connection = connect("");
		assertFalse(connection.isClosed());
		assertEquals("OracleSalesCloud", connection.getMetaData().getDriverName());
		// The service logs path + '?' + raw query, so the describe request, sent without a query
		// string, is recorded with "?null".
		assertTrue(service.requests.contains("/crmRestApi/resources/latest/describe?null"));
		connection.close();
		assertTrue(connection.isClosed());
	}

	@Test
	public void wrongPasswordGivesTheErrorTextOfStatus401()
	{
		try
		{
			DriverManager.getConnection(url(""), service.getUser(), "wrong");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(401, e.getErrorCode());
			assertEquals(new OracleSalesCloudImplConnection().getErrorText(401), e.getMessage());
		}
	}

	@Test
	public void propertyValuesOutOfTheirRangeListOrValidatorAreRefused() throws Exception
	{
		// Each entry breaks one rule: a fetch size or threshold above its range, a negative size,
		// a value not among the listed choices, a non-number, a bad boolean, or a hash the
		// validator rejects.
		for (String bad : new String[] {";wsfetchsize=500", ";WSFetchSize=-1", ";encryptionmethod=foo", ";wspoolsize=many",
			";uppercaseidentifiers=maybe", ";_userhash=not-a-hash", ";authenticationmethod=oauth", ";varcharthreshold=4001"})
		{
			try
			{
				connect(bad).close();
				fail(bad);
			}
			catch (SQLException e)
			{
				assertTrue(bad + ": " + e.getMessage(), e.getMessage().startsWith("Invalid value"));
			}
		}
		// a value the schema discovery cannot read is an SQLException too
		assertThrows(SQLException.class, () -> connect(";objectdiscoverylevel=abc"));
		// names and listed values are matched ignoring case
		connect(";ENCRYPTIONMETHOD=NOENCRYPTION;WsFetchSize=100").close();
	}

	@Test
	public void theDefaultEncryptionSpeaksHttps()
	{
		try
		{
			// Without encryptionmethod=noEncryption the driver speaks TLS to a plain HTTP port.
			// The failure is a communication error, state 08S01, and the service logs no request.
			DriverManager.getConnection("jdbc:oraclesalescloud://localhost:" + service.getPort() + ";wstimeout=2", service.getUser(),
				service.getPassword());
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("08S01", e.getSQLState());
			assertTrue(service.requests.isEmpty());
		}
	}

	@Test
	public void commandLinePrintsNameAndVersion()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests printing into the buffer.
		System.setOut(new PrintStream(printed, true));
		try
		{
			OracleSalesCloudDriver.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("OracleSalesCloud JDBC driver, version 1", printed.toString().trim());
	}
}
