package com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.ColumnMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.ValueConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of an entity. Its options are comma-separated: the remote name (empty: the name), the
 * type, the flags, an empty slot, then key=value attributes. Flags: p primary key, n not null,
 * r returned in the response body, e a parent key taken from the request path.
 */
public class ColumnDef implements ColumnMetadata
{
	private final EntityType owner;
	private final String name;
	private final String remoteName;
	private final ValueConverter dataType;
	private final String flags;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public ColumnDef(EntityType owner, String name, String options)
	{
		String[] parts = options.split(",", -1);
		this.owner = owner;
		this.name = name;
		this.remoteName = parts[0].isEmpty() ? name : parts[0];
		this.dataType = ValueConverter.forType(parts.length > 1 ? parts[1] : "");
		this.flags = parts.length > 2 ? parts[2] : "";
		for (int i = 4; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				attributes.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
		}
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * The name of the column's field in the service's JSON.
	 */
	public String getJsonName()
	{
		return remoteName;
	}

	public String getFieldName()
	{
		return getJsonName();
	}

	@Override
	public EntityType getOwner()
	{
		return owner;
	}

	@Override
	public ValueConverter getDataType()
	{
		return dataType;
	}

	public int getSqlType()
	{
		return dataType.getSqlType();
	}

	@Override
	public String getTypeName()
	{
		return dataType.getTypeName();
	}

	public String format(Object value, BaseConnection connection)
	{
		return dataType.format(value);
	}

	public String getAttribute(String key)
	{
		return attributes.get(key);
	}

	/**
	 * The request parameter that carries this column's value, if it is one.
	 */
	public String getParameter()
	{
		return getAttribute("parameter");
	}

	/**
	 * A key that the request path carries and the body lacks, so its value is bound into the rows.
	 */
	public boolean isKey()
	{
		return flags.indexOf('e') >= 0;
	}

	/**
	 * A column the response body does not return, so it is not asked for in "fields".
	 */
	public boolean isHidden()
	{
		return flags.indexOf('r') < 0;
	}
}
