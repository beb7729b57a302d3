package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

/**
 * Accepts a whole number, optionally signed.
 */
public class NumericValidator implements PropertyValidator
{
	@Override
	public boolean isValid(String value)
	{
		return value.matches("[-+]?\\d+");
	}
}
