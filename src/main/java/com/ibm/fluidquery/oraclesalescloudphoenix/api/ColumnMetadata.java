package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.ValueConverter;

/**
 * A column of a data source's table.
 */
public interface ColumnMetadata
{
	String getName();

	DataObject getOwner();

	String getTypeName();

	ValueConverter getDataType();
}
