package com.ibm.fluidquery.jdbc.oraclesalescloudbase;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads the driver's message texts by number from its message bundle.
 */
public class BaseMessages
{
	static final String BUNDLE = "com.ibm.fluidquery.jdbc.oraclesalescloud.OracleSalesCloudLocalMessages";

	private final ResourceBundle bundle;

	public BaseMessages()
	{
		this(BUNDLE);
	}

	public BaseMessages(String bundleName)
	{
		bundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * The text of message id with args filled in; with withId it starts with "[id] ".
	 */
	public String getMessage(int id, Object[] args, boolean withId)
	{
		String text = bundle.getString(String.valueOf(id));
		if (args != null)
			text = MessageFormat.format(text, args);
		return withId ? "[" + id + "] " + text : text;
	}
}
