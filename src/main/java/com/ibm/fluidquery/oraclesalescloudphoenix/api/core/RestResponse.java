package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A successful answer of the service: its status and its JSON body.
 */
public class RestResponse
{
	private final int status;
	private final JsonNode body;

	public RestResponse(int status, JsonNode body)
	{
		this.status = status;
		this.body = body;
	}

	public int getStatus()
	{
		return status;
	}

	public JsonNode getBody()
	{
		return body;
	}

	public JsonNode getJson()
	{
		return getBody();
	}
}
