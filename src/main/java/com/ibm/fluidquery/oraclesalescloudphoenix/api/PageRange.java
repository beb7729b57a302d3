package com.ibm.fluidquery.oraclesalescloudphoenix.api;

/**
 * The rows a query asks for: from offset, at most limit of them.
 */
public class PageRange
{
	private final int offset;
	private final int limit;

	public PageRange(int offset, int limit)
	{
		this.offset = offset;
		this.limit = limit;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLimit()
	{
		return limit;
	}
}
