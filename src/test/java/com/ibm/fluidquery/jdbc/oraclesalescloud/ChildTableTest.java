/*
 * Checks that a child table such as ACCOUNTS_CONTACTS can be read only under a parent key taken
 * from the WHERE clause. An equality, an IN list or an OR group of equalities each name parents
 * whose child collection is fetched. A query without the key fails with a driver error before any
 * rows come back.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.Test;

/**
 * SELECT on a child table: the parent key from the WHERE, and the error without it.
 */
public class ChildTableTest extends StandInTestBase
{
	@Test
	public void theParentKeyInTheWhereReadsThatParentsChildren() throws Exception
	{
		try (Connection connection = connect(""))
		{
			assertEquals(List.of("A1001", "A1001"),
				column(connection, "SELECT ACCOUNTS_PARTYNUMBER FROM ACCOUNTS_CONTACTS WHERE ACCOUNTS_PARTYNUMBER = 'A1001'"));
			// A single equality gives exactly one request, on the parent's child path.
			assertEquals(1, requests("accounts/A1001/child/contacts").size());
			// only an equality binds the parent key into the rows
			assertEquals(List.of("A1001", "A1001"), column(connection,
				"SELECT ACCOUNTS_PARTYNUMBER FROM ACCOUNTS_CONTACTS WHERE ACCOUNTS_PARTYNUMBER = 'A1001' AND ACCOUNTS_PARTYNUMBER >= 'A'"));
			// The IN list names three parents whose contacts are merged. The ORDER BY then sorts
			// across all of them, so C2003 of A1002 is absent and A1004's two contacts follow
			// A1001's.
			assertEquals(List.of("C2001", "C2002", "C2004", "C2005", "C2006"), column(connection,
				"SELECT CONTACTNUMBER FROM ACCOUNTS_CONTACTS WHERE ACCOUNTS_PARTYNUMBER IN ('A1001', 'A1003', 'A1004') ORDER BY 1"));
			// The OR of equalities supplies the parents A1002 and A1004, and FIRSTNAME LIKE '%a%'
			// then narrows their contacts to the three listed.
			assertEquals(List.of("A1002:C2003", "A1004:C2004", "A1004:C2005"), column(connection,
				"SELECT ACCOUNTS_PARTYNUMBER || ':' || CONTACTNUMBER FROM ACCOUNTS_CONTACTS"
					+ " WHERE (ACCOUNTS_PARTYNUMBER = 'A1002' OR ACCOUNTS_PARTYNUMBER = 'A1004') AND FIRSTNAME LIKE '%a%' ORDER BY 1"));
		}
	}

	@Test
	public void withoutTheParentKeyTheTableCannotBeQueried() throws Exception
	{
		try (Connection connection = connect(""))
		{
			column(connection, "SELECT * FROM ACCOUNTS_CONTACTS WHERE FIRSTNAME = 'Jill'");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("Unable to query table ORACLESALESCLOUD.accounts_contacts. Please add mandatory filter on column"
				+ " accounts_PartyNumber using where clause.", e.getMessage());
			assertEquals("HY000", e.getSQLState());
			// Code 10001 with state HY000 is the driver's own refusal for a missing parent filter,
			// unlike the HTTP statuses other failures carry as their code.
			assertEquals(10001, e.getErrorCode());
		}
	}
}
