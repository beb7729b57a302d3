package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

/**
 * What a request to the service is for.
 */
public enum OperationType
{
	LOGIN,
	SELECT
}
