/*
 * Collects URL-encoded query parameters after a base URL and joins them to it with ? or & when
 * rendered.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request URL: a base and query parameters, whose values are URL-encoded.
 */
public class UrlBuilder
{
	private final String base;
	/**
	 * Each parameter is stored with a leading '&', which toString drops from the first.
	 */
	private final StringBuilder params = new StringBuilder();

	public UrlBuilder(CharSequence base)
	{
		this.base = base.toString();
	}

	public UrlBuilder(UrlBuilder url)
	{
		this.base = url.base;
		// Copies the parameters so far; later additions to either builder leave the other
		// unchanged.
		this.params.append(url.params);
	}

	public void addParameter(String name, String value)
	{
		// Only the value is form-encoded, a space becoming +; the name is appended as given.
		params.append('&').append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	public void addParameter(String name, int value)
	{
		addParameter(name, String.valueOf(value));
	}

	@Override
	public String toString()
	{
		if (params.length() == 0)
			return base;
		return base + (base.indexOf('?') < 0 ? '?' : '&') + params.substring(1);
	}
}
