package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.RowIterator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.ValueConverter;

/**
 * A row iterator over the columns of a query.
 */
public abstract class AbstractRowIterator implements RowIterator
{
	private final Query query;

	protected AbstractRowIterator(Query query, BaseConnection connection)
	{
		this.query = query;
	}

	/**
	 * True if rows can be read again from an earlier position.
	 */
	protected abstract boolean isSeekable();

	protected ColumnMetadata columnMetadata(int i)
	{
		return query.getColumn(i).getDef();
	}

	protected ValueConverter getConverter(BaseConnection connection, int i)
	{
		return columnMetadata(i).getDataType();
	}
}
