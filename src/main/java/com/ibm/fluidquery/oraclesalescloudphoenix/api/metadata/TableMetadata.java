package com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata;

/**
 * Metadata that a data source describes: its schema as a whole, or one of its tables.
 */
public interface TableMetadata
{
}
