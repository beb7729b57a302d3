/*
 * Keeps a template's property definitions keyed by lowercased name, in the order they were added.
 * Every add overload funnels into define, which builds a Definition from a default and from an
 * optional range, list of allowed values and validator. resolve walks all definitions and takes
 * each given value through Definition.check or falls back to the default. describe lists the
 * visible definitions as DriverPropertyInfo.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

import com.ibm.fluidquery.jdbc.oraclesalescloudbase.BaseMessages;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of a template: each with its default, and the range, list of values or
 * validator its value is checked by. The flags are: identifying (the property tells connections
 * apart), visible (the driver lists it in getPropertyInfo) and required.
 */
public class PropertyDefinitions
{
	/**
	 * Serves both as the vendor code of the SQLException for a refused value and as the message
	 * number looked up in the bundle.
	 */
	private static final int INVALID_VALUE = 6101;

	/**
	 * The bundle base name handed to BaseMessages when a refusal message is built.
	 */
	private final String messages;
	/**
	 * A name added again, even in another case, replaces its definition but keeps its first
	 * position.
	 */
	private final Map<String, Definition> definitions = new LinkedHashMap<String, Definition>();

	/**
	 * Package-private, so instances come from this package, as ExtensionTemplate creates one.
	 */
	PropertyDefinitions(String messages)
	{
		this.messages = messages;
	}

	public void add(String name, boolean identifying, boolean visible, boolean required, String defaultValue,
		PropertyValidator validator)
	{
		define(name, visible, required, defaultValue, null, null, null, validator);
	}

	/**
	 * The range is inclusive and also forces the value to parse as an int.
	 */
	public void add(String name, boolean identifying, boolean visible, boolean required, int defaultValue,
		int min, int max, PropertyValidator validator)
	{
		define(name, visible, required, String.valueOf(defaultValue), min, max, null, validator);
	}

	/**
	 * The list true/false makes check accept any case and store the lowercase spelling.
	 */
	public void add(String name, boolean identifying, boolean visible, boolean required, Boolean defaultValue,
		PropertyValidator validator)
	{
		define(name, visible, required, String.valueOf(defaultValue), null, null, new String[] {"true", "false"}, validator);
	}

	/**
	 * A range covering every int, so the check only demands that the text parses as one.
	 */
	public void add(String name, boolean identifying, boolean visible, boolean required, int defaultValue,
		PropertyValidator validator)
	{
		define(name, visible, required, String.valueOf(defaultValue), Integer.MIN_VALUE, Integer.MAX_VALUE, null, validator);
	}

	/**
	 * No default, hidden and not required, so resolve puts null when no value is given.
	 */
	public void add(String name, boolean identifying, PropertyValidator validator)
	{
		define(name, false, false, null, null, null, null, validator);
	}

	/**
	 * The default is not checked against the list.
	 */
	public void add(String name, boolean identifying, boolean visible, boolean required, String defaultValue,
		String[] values, PropertyValidator validator)
	{
		define(name, visible, required, defaultValue, null, null, values, validator);
	}

	private void define(String name, boolean visible, boolean required, String defaultValue, Integer min, Integer max,
		String[] values, PropertyValidator validator)
	{
		definitions.put(name.toLowerCase(), new Definition(name, visible, required, defaultValue, min, max, values, validator));
	}

	/**
	 * Puts into resolved the checked value of each property, or its default where given has
	 * none. A value out of its range or list, or refused by its validator, is an SQLException.
	 */
	public void resolve(PropertyMap given, PropertyMap resolved) throws SQLException
	{
		// Given values are checked, but defaults are put as they are; given.get ignores case
		// because PropertyMap compares names ignoring case.
		for (Definition d : definitions.values())
		{
			String value = given.get(d.name);
			resolved.put(d.name, value == null ? d.defaultValue : d.check(value));
		}
	}

	public void describe(PropertyMap given, List<DriverPropertyInfo> infos)
	{
		for (Definition d : definitions.values())
		{
			if (!d.visible)
				continue;
			// Shows the given text unchecked, or the default.
			DriverPropertyInfo info = new DriverPropertyInfo(d.name, given.getOrDefault(d.name, d.defaultValue));
			info.required = d.required;
			// Null unless the property has a list of values.
			info.choices = d.values;
			infos.add(info);
		}
	}

	private class Definition
	{
		final String name;
		final boolean visible;
		final boolean required;
		final String defaultValue;
		final Integer min;
		final Integer max;
		final String[] values;
		final PropertyValidator validator;

		Definition(String name, boolean visible, boolean required, String defaultValue, Integer min, Integer max,
			String[] values, PropertyValidator validator)
		{
			this.name = name;
			this.visible = visible;
			this.required = required;
			this.defaultValue = defaultValue;
			this.min = min;
			this.max = max;
			this.values = values;
			this.validator = validator;
		}

		String check(String value) throws SQLException
		{
			// The trimmed text feeds the validator, the list and the range; when none of the last
			// two applies, the untrimmed original is returned.
			String checked = value.trim();
			if (validator != null && !validator.isValid(checked))
				throw invalid(value);
			if (values != null)
			{
				// Returns the listed spelling, so " TRUE " resolves to "true".
				for (String allowed : values)
					if (allowed.equalsIgnoreCase(checked))
						return allowed;
				throw invalid(value);
			}
			if (min != null)
			{
				try
				{
					// For a range of 1 to 10, "11" fails the bounds test and "x" throws
					// NumberFormatException; both end in the refusal below.
					int number = Integer.parseInt(checked);
					// Each add overload that sets min also sets max, so unboxing max is safe here.
					if (number >= min && number <= max)
						return checked;
				}
				catch (NumberFormatException e)
				{
					// reported below
				}
				throw invalid(value);
			}
			return value;
		}

		SQLException invalid(String value)
		{
			// The message gets the property name and the untrimmed value, with SQLState HY000.
			return new SQLException(new BaseMessages(messages).getMessage(INVALID_VALUE, new Object[] {name, value}, false),
				"HY000", INVALID_VALUE);
		}
	}
}
