package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

import java.util.TreeMap;

/**
 * Resolved property values of a connection. Names are compared ignoring case.
 */
public class PropertyMap extends TreeMap<String, String>
{
	private static final long serialVersionUID = 1L;

	public PropertyMap()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}

	public String getString(String name)
	{
		return get(name);
	}

	public int getInt(String name)
	{
		return Integer.parseInt(get(name).trim());
	}

	public boolean getBoolean(String name)
	{
		return Boolean.parseBoolean(get(name));
	}
}
