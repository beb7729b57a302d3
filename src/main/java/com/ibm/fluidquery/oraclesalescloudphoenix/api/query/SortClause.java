package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * One sort key of an ORDER BY. No data source reads it yet; it exists to be visited.
 */
public class SortClause
{
}
