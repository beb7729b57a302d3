package com.ibm.fluidquery.oraclesalescloudphoenix.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.CoreUtils;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ExecutionMode;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.OperationType;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.RestResponse;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionBase;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.RowIterator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A connection to a REST data source. Its requests go through send and execute, which let
 * prepare set the headers and apply the connection's timeout, retry, pool and proxy properties.
 */
public abstract class BaseConnection extends ConnectionBase
{
	protected EndpointBase endpoint;

	private final DataSourceDefinition definition;
	private final PropertyMap properties;
	private CloseableHttpClient client;

	public BaseConnection(DataSourceDefinition definition, ConnectionInfo info, PropertyMap connectOptions,
		PropertyMap cmdOptions, ConnectionMetadata metadata)
	{
		this.definition = definition;
		this.info = info;
		this.properties = connectOptions;
	}

	public abstract String toNativeQuery(Query query) throws QueryException;

	public abstract void open() throws QueryException;

	public abstract void close() throws QueryException;

	public abstract RowIterator createRowIterator(Query query, long timeoutMillis, boolean autoCommit)
		throws QueryException;

	public abstract void prepare(HttpRequestBase msg, OperationType operationType) throws QueryException;

	public abstract ConnectionMetadata getMetadata();

	public EndpointBase getEndpoint()
	{
		return endpoint;
	}

	public DataSourceDefinition getDefinition()
	{
		return definition;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return info;
	}

	public ConnectionInfo getServiceInfo()
	{
		return getConnectionInfo();
	}

	public PropertyMap getProperties()
	{
		return properties;
	}

	public URI resolveUri(String path, String query) throws URISyntaxException
	{
		return new URI(info.getBaseUrl() + path + (query == null ? "" : "?" + query));
	}

	/**
	 * Builds the HTTP client from wstimeout (seconds, 0 waits without end), wsretrycount,
	 * wspoolsize and the proxy properties.
	 */
	void start()
	{
		int timeout = (int) Math.min(Integer.MAX_VALUE, info.getInt("wstimeout") * 1000L);
		HttpClientBuilder builder = HttpClientBuilder.create()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build())
			.setRetryHandler(new DefaultHttpRequestRetryHandler(Math.max(0, info.getInt("wsretrycount")), false));
		int pool = info.getInt("wspoolsize");
		if (pool > 0)
			builder.setMaxConnTotal(pool).setMaxConnPerRoute(pool);
		String proxyHost = info.getString("proxyhost");
		if (!CoreUtils.isBlank(proxyHost))
		{
			int proxyPort = info.getInt("proxyport");
			HttpHost proxy = new HttpHost(proxyHost, proxyPort == 0 ? -1 : proxyPort);
			builder.setProxy(proxy);
			if (!CoreUtils.isBlank(info.getString("proxyuser")))
			{
				BasicCredentialsProvider credentials = new BasicCredentialsProvider();
				credentials.setCredentials(new AuthScope(proxy),
					new UsernamePasswordCredentials(info.getString("proxyuser"), info.getString("proxypassword")));
				builder.setDefaultCredentialsProvider(credentials);
			}
		}
		client = builder.build();
	}

	void stop() throws IOException
	{
		if (client != null)
			client.close();
	}

	public RestResponse send(HttpRequestBase request, OperationType operationType, Header[] headers,
		ExecutionMode mode, String label)
	{
		return execute(request, operationType, headers, label);
	}

	/**
	 * Runs the request with the headers that prepare sets. An HTTP error status is a
	 * QueryException whose vendor code is the status and whose text the JDBC layer takes from
	 * the connection's error texts.
	 */
	public RestResponse execute(HttpRequestBase request, OperationType operationType, Header[] headers, String label)
	{
		prepare(request, operationType);
		try (CloseableHttpResponse response = client.execute(request))
		{
			int status = response.getStatusLine().getStatusCode();
			String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			if (status >= 400)
				throw ExceptionFactory.createException(null, null, "HY000", status);
			JsonNode body = CoreUtils.mapper.readTree(text.isEmpty() ? "{}" : text);
			return new RestResponse(body);
		}
		catch (IOException e)
		{
			throw ExceptionFactory.createException(e, label + ": " + e.getMessage(), "08S01", 0);
		}
	}
}
