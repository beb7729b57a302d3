/*
 * Checks SpyXAResource over an in-memory HSQLDB XAResource. A full start, end, prepare, commit,
 * recover and isSameRM cycle must pass through, and each call must leave a log entry with its
 * arguments, named flags and result. A failing commit must reach the caller with its exception
 * logged.
 */
package com.ibm.fluidquery.jdbcspyoraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.hsqldb.jdbc.pool.JDBCXADataSource;
import org.hsqldb.jdbc.pool.JDBCXID;
import org.junit.Test;

/**
 * SpyXAResource: logging each XA call over a real XAResource.
 */
public class SpyXAResourceTest
{
	private final StringWriter log = new StringWriter();

	/**
	 * Each test passes its own database name, so the two in-memory databases share no tables or
	 * transactions.
	 */
	private XAConnection xaConnection(String name) throws Exception
	{
		JDBCXADataSource dataSource = new JDBCXADataSource();
		dataSource.setUrl("jdbc:hsqldb:mem:" + name);
		dataSource.setUser("SA");
		dataSource.setPassword("");
		return dataSource.getXAConnection();
	}

	@Test
	public void eachCallIsLoggedAndPassedOn() throws Exception
	{
		XAConnection connection = xaConnection("spy");
		XAResource spy = new SpyXAResource(connection.getXAResource(), new SpyLoggerForDataSource(new PrintWriter(log)));
		// Format id 7, gtrid bytes 1,2 and bqual byte 3 appear in the log as gtrid=0102 and
		// bqual=03, two hex digits per byte.
		Xid xid = new JDBCXID(7, new byte[] {1, 2}, new byte[] {3});
		spy.start(xid, XAResource.TMNOFLAGS);
		connection.getConnection().createStatement().execute("CREATE TABLE T (A INT)");
		spy.end(xid, XAResource.TMSUCCESS);
		int vote = spy.prepare(xid);
		spy.commit(xid, false);
		assertEquals(0, spy.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
		assertTrue(spy.isSameRM(spy));
		String text = log.toString();
		assertTrue(text, text.contains(".start(Xid xid, int flags)\nxid = Xid[formatId=7, gtrid=0102, bqual=03]\nflags = TMNOFLAGS\nOK\n"));
		assertTrue(text, text.contains("flags = TMSUCCESS\nOK\n"));
		// prepare may vote XA_OK (0) or XA_RDONLY, so the expected text follows the vote actually
		// returned.
		assertTrue(text, text.contains(".prepare(Xid xid)\nxid = Xid[formatId=7, gtrid=0102, bqual=03]\nOK (" + (vote == 0 ? "XA_OK" : "XA_RDONLY") + ")\n"));
		// The combined recover flag is logged as its names joined by '|', and the empty result as
		// Xid[0].
		assertTrue(text, text.contains("flag = TMENDRSCAN|TMSTARTRSCAN\nOK (Xid[0])\n"));
		assertTrue(text, text.contains(".isSameRM(XAResource xares)\nxares = XAResource[") && text.endsWith("OK (true)\n"));
		connection.close();
	}

	@Test
	public void aFailingCallReachesTheCallerAndIsLogged() throws Exception
	{
		XAConnection connection = xaConnection("spyfail");
		XAResource spy = new SpyXAResource(connection.getXAResource(), new SpyLoggerForDataSource(new PrintWriter(log)));
		try
		{
			// Committing an Xid that was never started must throw XAException. The log then holds
			// the exception after "*** " and no OK.
			spy.commit(new JDBCXID(1, new byte[] {9}, new byte[] {9}), true);
			fail();
		}
		catch (XAException e)
		{
			assertTrue(log.toString().contains("*** " + e));
			assertTrue(!log.toString().contains("OK"));
		}
		connection.close();
	}
}
