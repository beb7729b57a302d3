package com.ibm.fluidquery.oraclesalescloudphoenix.api.props;

/**
 * Checks the text of a connection property value.
 */
public interface PropertyValidator
{
	boolean isValid(String value);
}
