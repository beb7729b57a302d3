package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

/**
 * A set of connection properties. Its messages come from the bundle named by the base name plus
 * "Messages".
 */
public class ExtensionTemplate
{
	private final PropertyDefinitions properties;

	public ExtensionTemplate(String baseName)
	{
		this.properties = new PropertyDefinitions(baseName + "Messages");
	}

	public PropertyDefinitions properties()
	{
		return properties;
	}
}
