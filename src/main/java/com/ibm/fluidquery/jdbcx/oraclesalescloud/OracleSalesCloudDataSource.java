/*
 * Holds connection settings for an Oracle Sales Cloud data source on top of CloudDataSource and
 * feeds them into two inherited outputs: a JNDI Reference and a name-value property string. Each
 * setting starts at a default, mostly taken from OracleSalesCloudSessionTemplate, and can be
 * changed through bean-style getters and setters. implAddProperties lets the superclass fill the
 * Reference first and then adds this class's keys. OracleSalesCloudDataSourceFactory reads the
 * same keys back into these fields, so a key renamed here must also be renamed there.
 * implGetPropertyNameValuePairs extends the superclass string with every setting, whether or not
 * it differs from its default.
 */
package com.ibm.fluidquery.jdbcx.oraclesalescloud;

import com.ibm.fluidquery.oraclesalescloudphoenix.jdbcx.CloudDataSource;

import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.PROXY_PORT_DEFAULT;
import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.READAHEAD_DEFAULT;
import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.WS_FETCH_SIZE_DEFAULT;
import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.WS_POOL_SIZE_DEFAULT;
import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.WS_RETRY_COUNT_DEFAULT;
import static com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate.WS_TIMEOUT_DEFAULT;

import java.sql.SQLException;

import javax.naming.Reference;

public class OracleSalesCloudDataSource extends CloudDataSource {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The fields are package-private so OracleSalesCloudDataSourceFactory can assign loaded values
	 * without setters, and each initializer is the value treated as the default when deciding what
	 * goes into a Reference.
	 */
	String encryptionMethod = "SSL";
	String proxyhost = "";
	/**
	 * Unlike the other fields this one has no initializer, so it stays null until it is set or
	 * loaded.
	 */
	String proxypassword;
	/**
	 * The Integer and Boolean fields are boxed, so their setters accept null, but
	 * implGetPropertyNameValuePairs and the boolean tests in implAddProperties unbox them and
	 * throw NullPointerException on null.
	 */
	Integer proxyport = PROXY_PORT_DEFAULT;
	String proxyuser = "";
	Integer readAheadThreads = READAHEAD_DEFAULT;
	Boolean refreshSchema = false;
	String serverPath = "";
	Boolean useModernExpressionVisitor = false;
	Integer wsFetchSize = WS_FETCH_SIZE_DEFAULT;
	Integer wsPoolSize = WS_POOL_SIZE_DEFAULT;
	Integer wsRetryCount = WS_RETRY_COUNT_DEFAULT;
	Integer wsTimeout = WS_TIMEOUT_DEFAULT;
		
	protected void implAddProperties(Reference ref)
	{
		// Runs first so the superclass entries are in the Reference before this class adds its
		// own.
		super.implAddProperties(ref);
		
		// Each setting is added only when it differs from its initial value, so a Reference for a
		// source left at its defaults carries none of these keys, and the factory then keeps the
		// field initializers.
		if(encryptionMethod != "SSL") upsertReference(ref,"encryptionmethod",encryptionMethod);
		if(proxyhost != "") upsertReference(ref, "proxyhost", proxyhost);
		// The proxy password has no default test and is passed every time, even while it is still
		// null.
		upsertReference(ref, "proxypassword", proxypassword);
		if(proxyport != PROXY_PORT_DEFAULT) upsertReference(ref, "proxyport", Integer.toString(proxyport));
		if(proxyuser != "") upsertReference(ref, "proxyuser", proxyuser);
		if(readAheadThreads != READAHEAD_DEFAULT) upsertReference(ref, "readahead", Integer.toString(readAheadThreads));
		// The booleans default to false, so only a true value is written, as the string true.
		if(refreshSchema) upsertReference(ref, "refreshschema", Boolean.toString(refreshSchema));
		if(serverPath != "") upsertReference(ref, "serverpath", serverPath);
		// Stored under the short key useModern, which the factory reads back under the same name.
		if(useModernExpressionVisitor) upsertReference(ref, "useModern", Boolean.toString(useModernExpressionVisitor));
		if(wsFetchSize!= WS_FETCH_SIZE_DEFAULT) upsertReference(ref, "wsfetchsize", Integer.toString(wsFetchSize));
		if(wsPoolSize!= WS_POOL_SIZE_DEFAULT) upsertReference(ref, "wspoolsize", Integer.toString(wsPoolSize));
		if(wsRetryCount!= WS_RETRY_COUNT_DEFAULT) upsertReference(ref, "wsretrycount", Integer.toString(wsRetryCount));
		if(wsTimeout!= WS_TIMEOUT_DEFAULT) upsertReference(ref, "wstimeout", Integer.toString(wsTimeout));
	}
	
	protected String implGetPropertyNameValuePairs()
		throws SQLException
	{
		// Starts from the superclass pairs so this class's settings are appended after them.
		StringBuilder propBuffer = new StringBuilder(super.implGetPropertyNameValuePairs());
		
		append(propBuffer,"encryptionmethod", encryptionMethod);
		append(propBuffer,"proxyhost", proxyhost);
		append(propBuffer,"proxypassword", proxypassword);
		append(propBuffer,"proxyport", proxyport.intValue());
		append(propBuffer,"proxyuser", proxyuser);
		append(propBuffer,"readahead", readAheadThreads.intValue());
		append(propBuffer,"refreshschema", refreshSchema.booleanValue());
		append(propBuffer,"serverpath", serverPath);
		append(propBuffer,"useModern", useModernExpressionVisitor.booleanValue());
		append(propBuffer,"wsfetchsize", wsFetchSize.intValue());
		append(propBuffer,"wspoolsize", wsPoolSize.intValue());
		append(propBuffer,"wsretrycount", wsRetryCount.intValue());
		append(propBuffer,"wstimeout", wsTimeout.intValue());

		return propBuffer.toString();
	}

	/**
	 * These are plain setters with no validation, and new values show up the next time the
	 * Reference or the property string is built.
	 */
	public void setEncryptionMethod(String encryptionMethod) { this.encryptionMethod = encryptionMethod; }
	public String getEncryptionMethod() { return encryptionMethod; }
	
	public void setProxyhost(String proxyhost) { this.proxyhost = proxyhost; }
	public String getProxyhost() { return proxyhost; }
	
	public void setProxypassword(String proxypassword) { this.proxypassword = proxypassword; }
	public String getProxypassword() { return proxypassword; }

	public void setProxyport(Integer proxyport) { this.proxyport = proxyport; }
	public Integer getProxyport() { return proxyport; }
	
	public void setProxyuser(String proxyuser) { this.proxyuser = proxyuser; }
	public String getProxyuser() { return proxyuser; }
	
	public void setReadAheadThreads(Integer readAheadThreads) { this.readAheadThreads = readAheadThreads; }
	public Integer getReadAheadThreads() { return readAheadThreads; }


	public void setRefreshSchema(Boolean refreshSchema) { this.refreshSchema = refreshSchema; }
	public Boolean getRefreshSchema() { return refreshSchema; }
	
	public void setServerPath(String serverPath) { this.serverPath = serverPath; }
	public String getServerPath() { return serverPath; }

	public void setUseModernExpressionVisitor(Boolean useModernExpressionVisitor) { this.useModernExpressionVisitor = useModernExpressionVisitor; }
	public Boolean getUseModernExpressionVisitor() { return useModernExpressionVisitor; }
	
	/**
	 * Each ws setting has two setter and getter spellings, Ws and WS, that read and write the same
	 * field, so either property name sets it.
	 */
	public void setWsFetchSize(Integer wsFetchSize) { this.wsFetchSize = wsFetchSize; }
	public Integer getWsFetchSize() { return wsFetchSize; }
	public void setWSFetchSize(Integer wsFetchSize) { this.wsFetchSize = wsFetchSize; }	
	public Integer getWSFetchSize() { return wsFetchSize; }
	
	public void setWsPoolSize(Integer wsPoolSize) { this.wsPoolSize = wsPoolSize; }
	public Integer getWsPoolSize() { return wsPoolSize; }
	public void setWSPoolSize(Integer wsPoolSize) { this.wsPoolSize = wsPoolSize; }	
	public Integer getWSPoolSize() { return wsPoolSize; }
	
	public void setWsRetryCount(Integer wsRetryCount) { this.wsRetryCount = wsRetryCount; }
	public Integer getWsRetryCount() { return wsRetryCount; }
	public void setWSRetryCount(Integer wsRetryCount) { this.wsRetryCount = wsRetryCount; }	
	public Integer getWSRetryCount() { return wsRetryCount; }
	
	public void setWsTimeout(Integer wsTimeout) { this.wsTimeout = wsTimeout; }
	public Integer getWsTimeout() { return wsTimeout; }
	public void setWSTimeout(Integer wsTimeout) { this.wsTimeout = wsTimeout; }	
	public Integer getWSTimeout() { return wsTimeout; }
}
