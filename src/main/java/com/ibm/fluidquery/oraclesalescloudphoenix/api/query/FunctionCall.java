package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * A function call in a query. No data source reads it yet; it exists to be visited.
 */
public class FunctionCall
{
}
