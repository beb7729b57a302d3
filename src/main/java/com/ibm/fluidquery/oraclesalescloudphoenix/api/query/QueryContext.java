package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * The context a query runs in. No data source reads it yet; it exists to be visited.
 */
public class QueryContext
{
}
