package com.ibm.fluidquery.oraclesalescloudphoenix.api.type;

/**
 * Describes the codes of a product: for each code, an entry with its text.
 */
public abstract class TypeDescriptor<T extends TypeDescriptor.Entry>
{
	/**
	 * Never null: a code without an entry of its own gets the general one.
	 */
	public abstract T get(int code);

	public static class Entry
	{
		private final String text;

		public Entry(String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return text;
		}
	}
}
