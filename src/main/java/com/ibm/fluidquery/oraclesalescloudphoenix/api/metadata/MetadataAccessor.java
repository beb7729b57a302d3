package com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata;

/**
 * Gives a metadata factory access to metadata that is already known.
 */
public interface MetadataAccessor
{
}
