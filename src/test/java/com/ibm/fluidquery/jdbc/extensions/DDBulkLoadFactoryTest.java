/*
 * Checks DDBulkLoadFactory.getInstance against an open driver connection, which must return the
 * same non-null handle on every call. It also checks three inputs the factory must refuse with
 * state HY000: a closed driver connection (message 6166), null (6164), and a connection from
 * another driver, here in-memory HSQLDB (6165).
 */
package com.ibm.fluidquery.jdbc.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.fluidquery.jdbc.oraclesalescloud.StandInTestBase;
import com.ibm.fluidquery.jdbc.oraclesalescloudbase.BaseMessages;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/**
 * DDBulkLoadFactory: a driver connection's bulk load handle, and the three refusals.
 */
public class DDBulkLoadFactoryTest extends StandInTestBase
{
	/**
	 * Expects the call to throw an SQLException carrying exactly the text BaseMessages builds for
	 * that message number with no arguments.
	 */
	private static void refused(Connection connection, int message)
	{
		try
		{
			DDBulkLoadFactory.getInstance(connection);
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(new BaseMessages().getMessage(message, null, false), e.getMessage());
			assertEquals("HY000", e.getSQLState());
		}
	}

	@Test
	public void anOpenDriverConnectionGivesItsBulkLoadAndOthersAreRefused() throws Exception
	{
		Connection connection = connect("");
		assertNotNull(DDBulkLoadFactory.getInstance(connection));
		assertSame(DDBulkLoadFactory.getInstance(connection), DDBulkLoadFactory.getInstance(connection));
		connection.close();
		refused(connection, 6166);
		refused(null, 6164);
		try (Connection other = DriverManager.getConnection("jdbc:hsqldb:mem:other", "SA", ""))
		{
			refused(other, 6165);
		}
	}
}
