/*
 * Rebuilds an OracleSalesCloudDataSource from a JNDI Reference by reading back the keys that
 * OracleSalesCloudDataSource.implAddProperties writes. implLoadProperties lets the superclass load
 * its properties first. Then, for each key present, it copies the string content into the matching
 * field, parsing numbers and booleans, and any absent key leaves its field at the initializer.
 */
package com.ibm.fluidquery.jdbcx.oraclesalescloud;

import com.ibm.fluidquery.jdbcx.oraclesalescloudbase.BaseDataSource;
import com.ibm.fluidquery.oraclesalescloudphoenix.jdbcx.CloudDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class OracleSalesCloudDataSourceFactory 
	extends CloudDataSourceFactory
{
	
	/**
	 * baseDataSource must be an OracleSalesCloudDataSource, or the cast below throws
	 * ClassCastException.
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource baseDataSource)
	{
		super.implLoadProperties(ref, baseDataSource);

		OracleSalesCloudDataSource scds = (OracleSalesCloudDataSource)baseDataSource;
				
		try
		{
			RefAddr nextRefAddress;

			// Each test assigns and checks in one step, and each content must be a String. Numeric
			// keys must parse as int or NumberFormatException leaves this method, so wstimeout 30
			// loads as 30 but 30s throws.
			if((nextRefAddress = ref.get("encryptionmethod")) != null) scds.encryptionMethod = (String)nextRefAddress.getContent();
			// portNumber and serverName go through inherited setters rather than through fields of
			// this class.
			if((nextRefAddress = ref.get("portNumber")) != null) scds.setPortNumber(Integer.parseInt((String)nextRefAddress.getContent()));
			if((nextRefAddress = ref.get("proxyhost")) != null) scds.proxyhost = (String)nextRefAddress.getContent();
			if((nextRefAddress = ref.get("proxypassword")) != null) scds.proxypassword = (String)nextRefAddress.getContent();
			if((nextRefAddress = ref.get("proxyport")) != null) scds.proxyport = Integer.parseInt((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("proxyuser")) != null) scds.proxyuser = (String)nextRefAddress.getContent();
			if((nextRefAddress = ref.get("readahead")) != null) scds.readAheadThreads = Integer.parseInt((String)nextRefAddress.getContent());
			// Boolean.parseBoolean gives true only for true in any letter case, so other text such
			// as yes loads as false.
			if((nextRefAddress = ref.get("refreshschema")) != null) scds.refreshSchema = Boolean.parseBoolean((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("serverName")) != null) scds.setServerName((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("serverpath")) != null) scds.serverPath = (String)nextRefAddress.getContent();
			if((nextRefAddress = ref.get("useModern")) != null) scds.useModernExpressionVisitor = Boolean.parseBoolean((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("wsfetchsize")) != null) scds.wsFetchSize = Integer.parseInt((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("wspoolsize")) != null) scds.wsPoolSize = Integer.parseInt((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("wsretrycount")) != null) scds.wsRetryCount = Integer.parseInt((String)nextRefAddress.getContent());
			if((nextRefAddress = ref.get("wstimeout")) != null) scds.wsTimeout = Integer.parseInt((String)nextRefAddress.getContent());
		}
		catch (NullPointerException e)
		{
		}
	}
}
