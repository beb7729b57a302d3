package com.ibm.fluidquery.oraclesalescloudphoenix.api.core;

import java.util.HashMap;

/**
 * The driver properties of a product ("*pagesize", "*results", the error texts...), read from
 * its properties file.
 */
public class ConnectionSettings extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;
}
