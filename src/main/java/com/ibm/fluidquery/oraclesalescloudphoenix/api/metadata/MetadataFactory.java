package com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataObject;

import java.util.List;

/**
 * One schema of a data source: its name and its tables.
 */
public interface MetadataFactory
{
	String getName();

	List<? extends DataObject> getTables();
}
