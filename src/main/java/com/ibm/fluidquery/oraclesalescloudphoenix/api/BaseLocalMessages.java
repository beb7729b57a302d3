/*
 * Loads the properties file named after the runtime class, read as UTF-8, into a table once at
 * construction, then answers every ResourceBundle lookup from that table.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A message bundle whose texts are in the properties file named after its class.
 */
public class BaseLocalMessages extends ResourceBundle
{
	private final Properties texts = new Properties();

	public BaseLocalMessages()
	{
		// getClass() is the runtime subclass, so each subclass reads its own file from its own
		// package; the file must exist there or construction fails.
		try (InputStream in = getClass().getResourceAsStream(getClass().getSimpleName() + ".properties"))
		{
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected Object handleGetObject(String key)
	{
		// A null for an unknown key lets ResourceBundle try the parent bundle, then throw
		// MissingResourceException.
		return texts.getProperty(key);
	}

	@Override
	public Enumeration<String> getKeys()
	{
		return Collections.enumeration(texts.stringPropertyNames());
	}
}
