package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.TypeDescriptor;

/**
 * The error texts of a product by HTTP status, from its driver properties "*error.status";
 * "*error.other" is the text of every other status.
 */
public class EntityTypeDescriptor extends TypeDescriptor<TypeDescriptor.Entry>
{
	private final ConnectionSettings settings;

	public EntityTypeDescriptor(ConnectionSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public Entry get(int code)
	{
		String text = settings.get("*error." + code);
		return new Entry(text != null ? text : settings.get("*error.other"));
	}
}
