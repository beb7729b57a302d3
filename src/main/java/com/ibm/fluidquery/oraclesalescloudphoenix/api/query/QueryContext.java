package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * The context a query runs in.
 */
public class QueryContext
{
}
