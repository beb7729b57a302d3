package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.auth.AuthenticationModel;

/**
 * The session's connection properties. Besides those of the product, every session has a user,
 * a password and the uppercaseidentifiers switch.
 */
public abstract class SessionTemplate extends ExtensionTemplate
{
	public SessionTemplate(String baseName)
	{
		super(baseName);
		properties().add("user", true, true, false, "", (PropertyValidator) null);
		properties().add("password", true, null);
		properties().add("uppercaseidentifiers", true, true, false, true, null);
	}

	public abstract AuthenticationModel[] getAuthenticationModels();

	/**
	 * Accepts a hexadecimal hash, or nothing.
	 */
	public static class HashValidator implements PropertyValidator
	{
		@Override
		public boolean isValid(String value)
		{
			return value.matches("[0-9a-fA-F]*");
		}
	}
}
