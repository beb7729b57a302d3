package com.ibm.fluidquery.oraclesalescloudphoenix.api.query;

/**
 * A function call in a query.
 */
public class FunctionCall
{
}
