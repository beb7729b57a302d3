package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * The LIMIT and OFFSET of a query. No data source reads it yet; it exists to be visited.
 */
public class LimitClause
{
}
