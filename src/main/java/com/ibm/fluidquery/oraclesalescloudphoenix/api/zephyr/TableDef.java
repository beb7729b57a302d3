package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request path of a table. A {name} in it is a placeholder that a query's value fills.
 */
public class TableDef
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]*)\\}");

	private final String path;

	public TableDef(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * A one-element array with the copy whose placeholders are filled from params (names
	 * compared ignoring case, an alias standing for its name); null when one has no value.
	 */
	public TableDef[] match(Map<String, String[]> params, Map<String, String> aliases)
	{
		Matcher m = PLACEHOLDER.matcher(path);
		StringBuilder filled = new StringBuilder();
		while (m.find())
		{
			String name = aliases.getOrDefault(m.group(1), m.group(1));
			String value = null;
			for (Map.Entry<String, String[]> param : params.entrySet())
				if (param.getKey().equalsIgnoreCase(name) && param.getValue().length > 0)
					value = param.getValue()[0];
			if (value == null)
				return null;
			m.appendReplacement(filled, Matcher.quoteReplacement(
				URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")));
		}
		m.appendTail(filled);
		return new TableDef[] {new TableDef(filled.toString())};
	}
}
