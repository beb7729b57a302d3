/*
 * Checks schema discovery through DatabaseMetaData: which service resources become tables, how
 * attribute types map to JDBC types with size and scale, and how child resources gain parent key
 * columns. It also checks how objectdiscoverylevel, varcharthreshold, uppercaseidentifiers,
 * apiversion and enabledmodules change or break discovery.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Schema discovery, seen through DatabaseMetaData.
 */
public class SchemaTest extends StandInTestBase
{
	private static List<String> tables(Connection connection) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		try (ResultSet rs = connection.getMetaData().getTables(null, "ORACLESALESCLOUD", "%", null))
		{
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
		}
		return names;
	}

	/** Column name to "type size,scale". */
	private static Map<String, String> columns(Connection connection, String table) throws SQLException
	{
		Map<String, String> columns = new LinkedHashMap<String, String>();
		try (ResultSet rs = connection.getMetaData().getColumns(null, "ORACLESALESCLOUD", table, "%"))
		{
			while (rs.next())
				columns.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE") + " " + rs.getString("TYPE_NAME") + " "
					+ rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS"));
		}
		return columns;
	}

	@Test
	public void resourcesWithAPrimaryKeyAndTheirChildrenBecomeTables() throws Exception
	{
		try (Connection connection = connect(""))
		{
			// There are six tables, two top-level resources and four nested children, each named
			// by joining its path with underscores.
			assertEquals(List.of("ACCOUNTS", "ACCOUNTS_CONTACTS", "OPPORTUNITIES", "OPPORTUNITIES_REVENUE", "OPPORTUNITIES_REVENUE_SPLITS",
				"OPPORTUNITIES_REVENUE_SPLITS_CREDITS"), tables(connection));
			Map<String, String> accounts = columns(connection, "ACCOUNTS");
			assertEquals(Types.VARCHAR + " VARCHAR 30,0", accounts.get("PARTYNUMBER"));
			assertEquals(Types.BIGINT + " BIGINT 64,0", accounts.get("PARTYID"));
			assertEquals(Types.INTEGER + " INTEGER 32,0", accounts.get("EMPLOYEES"));
			assertEquals(Types.DECIMAL + " DECIMAL 18,2", accounts.get("REVENUE"));
			assertEquals(Types.BOOLEAN + " BOOLEAN 0,0", accounts.get("ACTIVEFLAG"));
			assertEquals(Types.TIMESTAMP, Integer.parseInt(accounts.get("CREATIONDATE").split(" ")[0]));
			assertEquals(Types.DATE, Integer.parseInt(accounts.get("FOUNDEDON").split(" ")[0]));
			assertEquals(Types.LONGVARCHAR + " LONGVARCHAR", accounts.get("NOTES").substring(0, 14));
			// The child's own attributes come first, then one column for each ancestor key, named
			// ancestor_KEY.
			assertEquals(List.of("CONTACTNUMBER", "FIRSTNAME", "LASTNAME", "EMAIL", "ACCOUNTS_PARTYNUMBER"),
				new ArrayList<String>(columns(connection, "ACCOUNTS_CONTACTS").keySet()));
			// an ancestor without a primary key (revenue) gives no parent key column
			assertEquals(List.of("CREDITNUMBER", "OPPORTUNITIES_OPTYNUMBER", "OPPORTUNITIES_REVENUE_SPLITS_SPLITNUMBER"),
				new ArrayList<String>(columns(connection, "OPPORTUNITIES_REVENUE_SPLITS_CREDITS").keySet()));
		}
	}

	@Test
	public void discoveryLevelThresholdAndIdentifierCaseFollowTheirProperties() throws Exception
	{
		try (Connection connection = connect(";objectdiscoverylevel=1;varcharthreshold=100"))
		{
			// Level 1 keeps only the top-level resources and drops every child table.
			assertEquals(List.of("ACCOUNTS", "OPPORTUNITIES"), tables(connection));
			// With threshold 100, a string attribute longer than 100 becomes LONGVARCHAR, while
			// PARTYNUMBER, size 30, stays VARCHAR.
			assertEquals(Types.LONGVARCHAR, Integer.parseInt(columns(connection, "ACCOUNTS").get("ORGANIZATIONNAME").split(" ")[0]));
			assertEquals(Types.VARCHAR, Integer.parseInt(columns(connection, "ACCOUNTS").get("PARTYNUMBER").split(" ")[0]));
		}
		try (Connection connection = connect(";uppercaseidentifiers=false;apiversion=11.13.18.05"))
		{
			// The names keep the service's lower case, so SQL must quote them, as in "accounts".
			assertEquals(List.of("accounts", "accounts_contacts", "opportunities", "opportunities_revenue", "opportunities_revenue_splits",
				"opportunities_revenue_splits_credits"), tables(connection));
			assertEquals(List.of(12L), column(connection, "SELECT COUNT(*) FROM \"accounts\""));
		}
	}

	@Test
	public void anUnknownVersionOrModuleGivesTheServiceError()
	{
		// Both fail at connect time: the service answers 404 for a version or module it does not
		// list, and the driver reports that status as the error code.
		for (String bad : new String[] {";apiversion=v0", ";enabledmodules=crmRestApi,noSuchModule"})
		{
			try
			{
				connect(bad).close();
				fail(bad);
			}
			catch (SQLException e)
			{
				assertEquals(404, e.getErrorCode());
			}
		}
	}
}
