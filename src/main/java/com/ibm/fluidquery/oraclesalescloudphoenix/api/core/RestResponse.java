package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A successful answer of the service: its JSON body.
 */
public class RestResponse
{
	private final JsonNode body;

	public RestResponse(JsonNode body)
	{
		this.body = body;
	}

	public JsonNode getBody()
	{
		return body;
	}
}
