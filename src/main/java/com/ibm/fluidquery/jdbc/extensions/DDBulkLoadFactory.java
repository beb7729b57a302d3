/*
 * Returns the bulk-load object held by a driver connection, once the connection has been checked
 * to be non-null, open and an instance of BaseConnectionInternal. Any failed check raises an
 * SQLException with a localized message and SQL state HY000.
 */
package com.ibm.fluidquery.jdbc.extensions;

import com.ibm.fluidquery.jdbc.base.BaseConnectionInternal;
import com.ibm.fluidquery.jdbc.oraclesalescloudbase.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

public final class DDBulkLoadFactory
{
	static final String footprint = "$Revision: #1 $";

	public static final DDBulkLoad getInstance(Connection connection) throws SQLException
	{
		int msgId = 0;
		// message ids: no connection, closed connection, foreign implementation
		if (connection == null)
			msgId = 6164;
		else if (connection.isClosed())
			msgId = 6166;
		else if (!(connection instanceof BaseConnectionInternal))
			msgId = 6165;

		// A zero id means every check passed; the cast is only reached in that case.
		if (msgId == 0)
			return ((BaseConnectionInternal) connection).getBulkLoad();
		else
		{
			BaseMessages msgs = new BaseMessages();
			throw new SQLException(msgs.getMessage(msgId, null, false), "HY000");
		}
	}
}
