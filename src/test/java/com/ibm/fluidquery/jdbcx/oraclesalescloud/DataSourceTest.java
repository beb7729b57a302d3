/*
 * Checks OracleSalesCloudDataSource: bean properties set on it reach each connection. Its JNDI
 * Reference, passed back through OracleSalesCloudDataSourceFactory, yields a data source with the
 * same properties that can connect again.
 */
package com.ibm.fluidquery.jdbcx.oraclesalescloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.fluidquery.jdbc.oraclesalescloud.StandInTestBase;

import java.sql.Connection;
import java.util.List;

import javax.naming.Reference;

import org.junit.Test;

/**
 * The data source and its JNDI factory.
 */
public class DataSourceTest extends StandInTestBase
{
	private static OracleSalesCloudDataSource dataSource()
	{
		OracleSalesCloudDataSource dataSource = new OracleSalesCloudDataSource();
		dataSource.setServerName("localhost");
		dataSource.setPortNumber(service.getPort());
		dataSource.setUser(service.getUser());
		dataSource.setPassword(service.getPassword());
		dataSource.setEncryptionMethod("noEncryption");
		// A fetch size of 4 makes the 12 accounts take three requests, at offsets 0, 4 and 8,
		// which the first test counts.
		dataSource.setWsFetchSize(4);
		return dataSource;
	}

	@Test
	public void connectionsCarryTheBeanProperties() throws Exception
	{
		try (Connection connection = dataSource().getConnection())
		{
			assertEquals(12, column(connection, "SELECT PARTYNUMBER FROM ACCOUNTS").size());
			assertEquals(3, requests("accounts").size());
		}
	}

	@Test
	public void theFactoryRestoresTheDataSourceFromItsReference() throws Exception
	{
		Reference reference = dataSource().getReference();
		assertEquals(OracleSalesCloudDataSourceFactory.class.getName(), reference.getFactoryClassName());
		// A property never set, such as proxyhost, gets no address in the reference.
		assertNull(reference.get("proxyhost"));
		OracleSalesCloudDataSource restored = (OracleSalesCloudDataSource) new OracleSalesCloudDataSourceFactory()
			.getObjectInstance(reference, null, null, null);
		// wsTimeout was never set on the original, yet the restored data source reports 120
		// alongside the copied values.
		assertEquals(List.of("localhost", service.getPort(), service.getUser(), service.getPassword(), "noEncryption", 4, 120),
			List.of(restored.getServerName(), restored.getPortNumber(), restored.getUser(), restored.getPassword(),
				restored.getEncryptionMethod(), restored.getWsFetchSize(), restored.getWsTimeout()));
		try (Connection connection = restored.getConnection())
		{
			// The restored data source reaches the same service with the same credentials, and the
			// WON opportunities come back sorted.
			assertEquals(List.of("O3002", "O3006"), column(connection, "SELECT OPTYNUMBER FROM OPPORTUNITIES WHERE STATUSCODE = 'WON' ORDER BY 1"));
		}
	}
}
