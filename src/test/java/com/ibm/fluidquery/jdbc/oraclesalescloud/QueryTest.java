/*
 * Checks how SELECTs on top-level tables become service requests and how rows come back typed.
 * Paging follows wsfetchsize, and a key equality uses the PrimaryKey finder while other
 * comparisons go into q. Each IN or OR value gets a request of its own. LIMIT is pushed only when
 * safe, and prepared parameters bind into finders. The SQL engine still evaluates whatever the
 * service cannot.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

/**
 * SELECT on a top-level table, and the push-down rules it rests on.
 */
public class QueryTest extends StandInTestBase
{
	@Test
	public void selectReadsEveryPageAndTypesTheValues() throws Exception
	{
		// With wsfetchsize=5 the 12 accounts take three pages, at offsets 0, 5 and 10, the last
		// holding 2 rows.
		try (Connection connection = connect(";wsfetchsize=5");
			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM ACCOUNTS ORDER BY PARTYNUMBER"))
		{
			assertTrue(rs.next());
			assertEquals("A1001", rs.getObject("PARTYNUMBER"));
			assertEquals(300000001000L, rs.getObject("PARTYID"));
			assertEquals(1200, rs.getObject("EMPLOYEES"));
			assertEquals(new BigDecimal("1250000.50"), rs.getObject("REVENUE"));
			assertEquals(Boolean.TRUE, rs.getObject("ACTIVEFLAG"));
			assertEquals(Timestamp.from(java.time.Instant.parse("2023-01-15T09:30:00Z")), rs.getObject("CREATIONDATE"));
			assertEquals(Date.valueOf("1998-04-01"), rs.getObject("FOUNDEDON"));
			int rows = 1;
			while (rs.next())
				rows++;
			assertEquals(12, rows);
		}
		List<String> pages = requests("accounts");
		assertEquals(3, pages.size());
		// The ORDER BY is sent as orderBy and the selected columns as fields, so the service sorts
		// before paging.
		assertTrue(pages.get(2), pages.get(2).startsWith("/crmRestApi/resources/latest/accounts?offset=10&limit=5&onlyData=true&orderBy=PartyNumber:asc&fields=PartyNumber,PartyId,"));
	}

	@Test
	public void equalityOnTheKeyUsesThePrimaryKeyFinderAndQueryableColumnsUseQ() throws Exception
	{
		try (Connection connection = connect(""))
		{
			assertEquals(List.of("A1003"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE PARTYNUMBER = 'A1003'"));
			// The key equality is bound into the PrimaryKey finder rather than sent as a q filter.
			assertTrue(requests("accounts").get(0).contains("finder=PrimaryKey;PartyNumber=A1003"));
			clearRequests();
			assertEquals(List.of("A1004", "A1007", "A1008"),
				column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE EMPLOYEES > 5000 AND ACTIVEFLAG ORDER BY 1"));
			assertTrue(requests("accounts").get(0).contains("q=Employees>5000"));
			clearRequests();
			// the primary key comes from the body, not from the WHERE; an empty result is no rows
			assertEquals(List.of("A1003"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE PARTYNUMBER = 'a1003'"));
			assertEquals(List.of(), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE EMPLOYEES > 100000"));
		}
	}

	@Test
	public void inListsAndOrGroupsReadOnceForEachValue() throws Exception
	{
		try (Connection connection = connect(""))
		{
			// Two values give two requests, the second carrying q=Employees=30; the rows of both
			// are combined.
			assertEquals(List.of("A1006", "A1012"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE EMPLOYEES IN (12, 30) ORDER BY 1"));
			assertEquals(2, requests("accounts").size());
			assertTrue(requests("accounts").get(1).contains("q=Employees=30"));
			clearRequests();
			// the IN list's q is the only one a request carries
			assertEquals(List.of("A1001", "A1012"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE EMPLOYEES > 20 AND EMPLOYEES IN (12, 30, 1200) ORDER BY 1"));
			// The third request carries q= once, so EMPLOYEES > 20 is left to the engine. 1200
			// (A1001) and 30 (A1012) pass it, while 12 (A1006) does not.
			assertEquals(1, requests("accounts").get(2).split("q=").length - 1);
			clearRequests();
			assertEquals(List.of("A1002", "A1005"),
				column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE ORGANIZATIONNAME = 'Hooli' OR ORGANIZATIONNAME = 'Globex' ORDER BY 1"));
			assertEquals(2, requests("accounts").size());
		}
	}

	@Test
	public void whatTheServiceCannotApplyTheEngineStillDoes() throws Exception
	{
		try (Connection connection = connect(";wsfetchsize=4"))
		{
			// LIKE with a wildcard, a function, a column that is not queryable; the string test ignores case
			assertEquals(List.of("A1001", "A1012"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE ORGANIZATIONNAME LIKE 'acme%' ORDER BY 1"));
			assertEquals(List.of("A1002"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE UPPER(ORGANIZATIONNAME) = 'GLOBEX'"));
			assertEquals(List.of("A1005"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE NOTES = 'account a1005: hooli'"));
			// LIMIT is passed on as the first offset + limit rows; not under DESC or an aggregate
			clearRequests();
			// LIMIT 2 OFFSET 2 is sent as limit=4 in one request; the engine then skips A1001 and
			// A1002.
			assertEquals(List.of("A1003", "A1004"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS ORDER BY PARTYNUMBER LIMIT 2 OFFSET 2"));
			assertEquals(1, requests("accounts").size());
			assertTrue(requests("accounts").get(0).contains("limit=4"));
			// The last two keys in descending order show that the engine sorted all 12 rows
			// itself.
			assertEquals(List.of("A1012", "A1011"), column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS ORDER BY PARTYNUMBER DESC LIMIT 2"));
			// COUNT(*) still sees all 12 rows; LIMIT 1 cuts only the single aggregate row.
			assertEquals(List.of(12L), column(connection, "SELECT COUNT(*) FROM ACCOUNTS LIMIT 1"));
			// nor when a select item has an alias that the ORDER BY may name
			assertEquals(List.of("Acme Corp", "acme labs"),
				column(connection, "SELECT ORGANIZATIONNAME AS PARTYNUMBER FROM ACCOUNTS ORDER BY PARTYNUMBER LIMIT 2"));
		}
	}

	@Test
	public void preparedStatementsPassTheirParametersOn() throws Exception
	{
		try (Connection connection = connect("");
			PreparedStatement statement = connection.prepareStatement("SELECT NAME FROM OPPORTUNITIES WHERE STATUSCODE = ? ORDER BY 1"))
		{
			statement.setString(1, "WON");
			assertTrue(statement.execute());
			try (ResultSet rs = statement.getResultSet())
			{
				assertTrue(rs.next());
				assertEquals("Globex doomsday device", rs.getString(1));
			}
			// The STATUSCODE equality is bound into the ByStatus finder, with the parameter's
			// value in place of ?.
			assertTrue(requests("opportunities").get(0).contains("finder=ByStatus;StatusCode=WON"));
		}
		// a date-time comparison is left to the engine, since the SQL's form is not the service's
		try (Connection connection = connect("");
			PreparedStatement statement = connection.prepareStatement("SELECT PARTYNUMBER FROM ACCOUNTS WHERE CREATIONDATE <= ?"))
		{
			// A1001 was created exactly at this instant, so <= must keep the equal boundary, and
			// it is the only such row.
			statement.setTimestamp(1, Timestamp.from(java.time.Instant.parse("2023-01-15T09:30:00Z")));
			try (ResultSet rs = statement.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals("A1001", rs.getString(1));
				assertFalse(rs.next());
			}
		}
	}

	@Test
	public void sqlThatTheParserCannotReadIsAnError() throws Exception
	{
		try (Connection connection = connect(""))
		{
			SQLException e = assertThrows(SQLException.class,
				() -> column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS WHERE EMPLOYEES BETWEEN SYMMETRIC 9000 AND 5000"));
			assertTrue(e.getMessage(), e.getMessage().contains("Encountered unexpected token"));
		}
	}

	@Test
	public void anErrorResponseDuringAQueryCarriesItsStatus() throws Exception
	{
		try (Connection connection = connect(""))
		{
			// NOSUCHKEY matches no parent, so the service answers 404 and the driver passes that
			// status on as the error code.
			column(connection, "SELECT * FROM ACCOUNTS_CONTACTS WHERE ACCOUNTS_PARTYNUMBER = 'NOSUCHKEY'");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals(404, e.getErrorCode());
		}
	}
}
