package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * The LIMIT and OFFSET of a query.
 */
public class LimitClause
{
}
