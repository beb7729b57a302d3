/*
 * Refuses a value containing any ISO control character, such as a newline; empty text passes.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

/**
 * Accepts text without control characters.
 */
public class TextValidator implements PropertyValidator
{
	@Override
	public boolean isValid(String value)
	{
		return value.chars().noneMatch(Character::isISOControl);
	}
}
