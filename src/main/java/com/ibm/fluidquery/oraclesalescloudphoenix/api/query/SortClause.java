package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * One sort key of an ORDER BY.
 */
public class SortClause
{
}
