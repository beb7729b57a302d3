package com.ibm.fluidquery.oraclesalescloudphoenix.api.io;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;

/**
 * All resolved properties of a connection, and the service address they give.
 */
public class ConnectionInfo extends PropertyMap
{
	private static final long serialVersionUID = 1L;

	/**
	 * scheme://server[:port][/serverpath], without a trailing slash. SSL gives https; port 0 is
	 * the scheme's default.
	 */
	public String getBaseUrl()
	{
		String scheme = "SSL".equalsIgnoreCase(getString("encryptionmethod")) ? "https" : "http";
		int port = getInt("portNumber");
		String path = getString("serverpath").replaceAll("^/+|/+$", "");
		return scheme + "://" + getString("serverName") + (port == 0 ? "" : ":" + port) + (path.isEmpty() ? "" : "/" + path);
	}
}
