package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

/**
 * How a request is run: AUTO retries a failed transfer as often as the wsretrycount property
 * allows.
 */
public enum ExecutionMode
{
	AUTO
}
