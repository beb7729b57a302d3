package com.ibm.fluidquery.jdbc.base;

import com.ibm.fluidquery.jdbc.extensions.DDBulkLoad;

import java.sql.SQLException;

/**
 * What the driver's own connections offer beyond java.sql.Connection.
 */
public interface BaseConnectionInternal
{
	DDBulkLoad getBulkLoad() throws SQLException;
}
