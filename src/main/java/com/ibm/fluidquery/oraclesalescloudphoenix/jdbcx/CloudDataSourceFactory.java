/*
 * Rebuilds a data source for JNDI from a Reference. It loads the class the reference names and
 * creates it through its no-argument constructor. Only when the result is a BaseDataSource does
 * implLoadProperties copy the user and password addresses into it; an absent address leaves that
 * property as the new instance has it. Any other object, or a non-Reference input, yields null.
 */
package com.ibm.fluidquery.oraclesalescloudphoenix.jdbcx;

import com.ibm.fluidquery.jdbcx.oraclesalescloudbase.BaseDataSource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Restores a data source from the JNDI reference that its getReference() gave.
 */
public class CloudDataSourceFactory implements ObjectFactory
{
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
	{
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		// The class must be loadable and must have an accessible no-argument constructor;
		// otherwise the reflection exception propagates out of getObjectInstance.
		Object dataSource = Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
		if (!(dataSource instanceof BaseDataSource))
			return null;
		implLoadProperties(ref, (BaseDataSource) dataSource);
		return dataSource;
	}

	protected void implLoadProperties(Reference ref, BaseDataSource dataSource)
	{
		RefAddr address;
		if ((address = ref.get("user")) != null)
			dataSource.setUser((String) address.getContent());
		if ((address = ref.get("password")) != null)
			dataSource.setPassword((String) address.getContent());
	}
}
