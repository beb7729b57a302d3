package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

/**
 * A set of connection properties. Its messages come from the bundle named by the base name plus
 * "Messages".
 */
public class ExtensionTemplate
{
	private final String baseName;
	private final PropertyDefinitions properties;

	public ExtensionTemplate(String baseName)
	{
		this.baseName = baseName;
		this.properties = new PropertyDefinitions(baseName + "Messages");
	}

	public String getBaseName()
	{
		return baseName;
	}

	public PropertyDefinitions properties()
	{
		return properties;
	}
}
