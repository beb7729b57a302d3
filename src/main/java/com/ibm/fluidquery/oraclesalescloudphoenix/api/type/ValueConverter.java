package com.ibm.fluidquery.oraclesalescloudphoenix.api.type;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.ColumnMetadata;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data type of a column: its SQL type, how the service's text becomes a value of it, and
 * how a value is written back into a request.
 */
public class ValueConverter
{
	private static final Pattern SPEC = Pattern.compile("(\\w+)(?:\\((\\d+)(?:\\.(\\d+))?\\))?");
	private static final int TEXT_LENGTH = 16384;
	/** The length of the engine's LONGVARCHAR, written out so that the engine's string rules apply. */
	private static final int LONG_TEXT_LENGTH = 16777216;

	private final String typeName;
	private final int sqlType;
	private final int precision;
	private final int scale;

	public ValueConverter(String typeName, int sqlType, int precision, int scale)
	{
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
	}

	/**
	 * The type of a column type name: string(30), longstring, integer(9), long(18),
	 * decimal(18.2), boolean, date, datetime; any other name is text.
	 */
	public static ValueConverter forType(String spec)
	{
		Matcher m = SPEC.matcher(spec.trim());
		boolean known = m.matches();
		String name = known ? m.group(1).toLowerCase() : "";
		int precision = known && m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
		int scale = known && m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
		switch (name)
		{
			case "string":
				return new ValueConverter("VARCHAR", Types.VARCHAR, precision > 0 ? precision : TEXT_LENGTH, 0);
			case "longstring":
				return new ValueConverter("LONGVARCHAR", Types.LONGVARCHAR, precision, 0);
			case "integer":
				return new ValueConverter("INTEGER", Types.INTEGER, precision, 0);
			case "long":
				return new ValueConverter("BIGINT", Types.BIGINT, precision, 0);
			case "decimal":
				return precision > 0 ? new ValueConverter("DECIMAL", Types.DECIMAL, precision, scale)
					: new ValueConverter("DECIMAL", Types.DECIMAL, 38, 10);
			case "boolean":
				return new ValueConverter("BOOLEAN", Types.BOOLEAN, 0, 0);
			case "date":
				return new ValueConverter("DATE", Types.DATE, 0, 0);
			case "datetime":
				return new ValueConverter("TIMESTAMP", Types.TIMESTAMP, 0, 0);
			default:
				return new ValueConverter("VARCHAR", Types.VARCHAR, TEXT_LENGTH, 0);
		}
	}

	public int getSqlType()
	{
		return sqlType;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/**
	 * The column type in the SQL engine's DDL.
	 */
	public String getDefinition()
	{
		switch (sqlType)
		{
			case Types.VARCHAR:
				return "VARCHAR(" + precision + ")";
			case Types.LONGVARCHAR:
				return "VARCHAR(" + LONG_TEXT_LENGTH + ")";
			case Types.DECIMAL:
				return "DECIMAL(" + precision + "," + scale + ")";
			default:
				return typeName;
		}
	}

	public Object convert(String text, ColumnMetadata column, BaseConnection connection)
	{
		switch (sqlType)
		{
			case Types.INTEGER:
				return Integer.valueOf(text.trim());
			case Types.BIGINT:
				return Long.valueOf(text.trim());
			case Types.DECIMAL:
				return new BigDecimal(text.trim());
			case Types.BOOLEAN:
				return Boolean.valueOf(text.trim());
			case Types.DATE:
				return Date.valueOf(text.trim().substring(0, 10));
			case Types.TIMESTAMP:
				return toTimestamp(text.trim());
			default:
				return text;
		}
	}

	private static Timestamp toTimestamp(String text)
	{
		try
		{
			return Timestamp.from(OffsetDateTime.parse(text).toInstant());
		}
		catch (RuntimeException e)
		{
			return Timestamp.valueOf(LocalDateTime.parse(text.replace(' ', 'T')));
		}
	}

	/**
	 * A value as the service writes it: plain decimals, ISO date and time.
	 */
	public String format(Object value)
	{
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		if (value instanceof Timestamp)
			return ((Timestamp) value).toInstant().toString();
		return String.valueOf(value);
	}
}
