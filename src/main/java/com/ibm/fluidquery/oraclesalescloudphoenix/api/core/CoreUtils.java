package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class CoreUtils
{
	public static final ObjectMapper mapper = new ObjectMapper();

	private CoreUtils()
	{
	}

	public static boolean isBlank(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	public static boolean isTrue(CharSequence s)
	{
		return s != null && "true".equalsIgnoreCase(s.toString().trim());
	}

	/**
	 * HTTP Basic credentials of the connection's user and password; null without a user.
	 */
	public static String authorizationFor(BaseConnection connection)
	{
		String user = connection.getConnectionInfo().getString("user");
		if (isBlank(user))
			return null;
		String password = connection.getConnectionInfo().getString("password");
		String pair = user + ':' + (password == null ? "" : password);
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The text of node, or of its field when field is given; null where there is none.
	 */
	public static String getText(JsonNode node, String field)
	{
		JsonNode value = (node == null || field == null) ? node : node.get(field);
		return (value == null || value.isNull()) ? null : value.asText();
	}
}
