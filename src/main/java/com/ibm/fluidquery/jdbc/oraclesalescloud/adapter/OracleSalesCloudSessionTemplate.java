/*
 * Declares the session-level connection properties for the Sales Cloud adapter. These cover server
 * name, path and port, encryption, proxy settings, web-service timeout, retry, pool and fetch
 * sizes, read-ahead, schema refresh, and two internal entries. The constants give each property's
 * name, default and, where used, its range. The private constructor registers them all into one
 * eagerly built shared instance, which the driver passes when it registers. Authentication offers
 * only the default model, and the authenticationmethod property accepts only "none".
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.auth.AuthenticationModel;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.auth.DefaultAuthenticationModel;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.NumericValidator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyValidator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.SessionTemplate;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.TextValidator;

public class OracleSalesCloudSessionTemplate
	extends
		SessionTemplate
{
	public static final String ENCRYPTION_METHOD_PROPERTY = "encryptionmethod";
	public static final String ENCRYPTION_SSL = "SSL";
	public static final String ENCRYPTION_NONE = "noEncryption";
	/**
	 * The index constants below follow this array's order, with SSL at 0 and noEncryption at 1, so
	 * reordering the array breaks them.
	 */
	public static final String [] ENCRYPTION_METHOD_VALUES = { ENCRYPTION_SSL, ENCRYPTION_NONE };
	public static final int ENCRYPTION_SSL_INDEX = 0;
	public static final int ENCRYPTION_NONE_INDEX = 1;
	public static final String ENCRYPTION_METHOD_DEFAULT = ENCRYPTION_SSL;

	public static final String PORT_NUMBER_PROPERTY = "portNumber";
	public static final int PORT_NUMBER_MIN = 0;
	/**
	 * The default port is the bottom of the 0 to 65535 range, which spans every TCP port number.
	 */
	public static final int PORT_NUMBER_DEFAULT = 0;
	public static final int PORT_NUMBER_MAX = 65535;

	public static final String PROXY_HOST_PROPERTY = "proxyhost";
	public static final String PROXY_HOST_DEFAULT = "";

	public static final String PROXY_PASSWORD_PROPERTY = "proxypassword";

	public static final String PROXY_PORT_PROPERTY = "proxyport";
	public static final int PROXY_PORT_MIN = 0;
	public static final int PROXY_PORT_DEFAULT = 0;
	public static final int PROXY_PORT_MAX = 65535;

	public static final String PROXY_USER_PROPERTY = "proxyuser";
	public static final String PROXY_USER_DEFAULT = "";

	public static final String WS_FETCH_SIZE_PROPERTY = "wsfetchsize";
	public static final int WS_FETCH_SIZE_DEFAULT = 100;
	public static final int WS_FETCH_SIZE_MIN = 0;
	/**
	 * The default of 100 equals the maximum, so fetch size can be lowered but never raised above
	 * its default.
	 */
	public static final int WS_FETCH_SIZE_MAX = 100;
	public static final String WS_POOL_SIZE_PROPERTY = "wspoolsize";
	public static final int WS_POOL_SIZE_DEFAULT = 1;
	public static final int WS_POOL_SIZE_MIN = 0;
	public static final int WS_POOL_SIZE_MAX = 1000;
	public static final String WS_RETRY_COUNT_PROPERTY = "wsretrycount";
	/**
	 * Retry count has no min or max constants and is registered without bounds.
	 */
	public static final int WS_RETRY_COUNT_DEFAULT = 0;
	public static final String WS_TIMEOUT_PROPERTY = "wstimeout";
	public static final int WS_TIMEOUT_DEFAULT = 120;
	public static final int WS_TIMEOUT_MIN = 0;
	public static final int WS_TIMEOUT_MAX = 21474836;
	
	public static final String READAHEAD_PROPERTY = "readahead";
	public static final int READAHEAD_MIN = 0;
	public static final int READAHEAD_DEFAULT =  0;
	public static final int READAHEAD_MAX = 100;

	public static final String REFRESH_SCHEMA_PROPERTY = "refreshschema";
	public static final boolean REFRESH_SCHEMA_DEFAULT = false;
	public static final String SERVER_NAME_PROPERTY = "serverName";
	public static final String SERVER_PATH_PROPERTY = "serverpath";
	public static final String SERVER_PATH_DEFAULT = "";

	public static final String USE_MODERN_PROPERTY = "useModern";
	public static final boolean USE_MODERN_DEFAULT = false;

	/**
	 * Built at class load; the private constructor keeps this the only instance.
	 */
	public static final OracleSalesCloudSessionTemplate INSTANCE = new OracleSalesCloudSessionTemplate();
	private OracleSalesCloudSessionTemplate() {
		super("com.ibm.fluidquery.jdbc.oraclesalescloud.OracleSalesCloudLocal");

		properties().add(REFRESH_SCHEMA_PROPERTY, false, false, false,
				REFRESH_SCHEMA_DEFAULT, null);

		properties().add(WS_TIMEOUT_PROPERTY, false, false, false,
			WS_TIMEOUT_DEFAULT, WS_TIMEOUT_MIN, WS_TIMEOUT_MAX, null);
		properties().add(WS_RETRY_COUNT_PROPERTY, false, false, false,
			WS_RETRY_COUNT_DEFAULT, null);
		// Pool size and fetch size are the only ranged properties that also get a
		// NumericValidator; the other ranged entries pass null.
		properties().add(WS_POOL_SIZE_PROPERTY, false, false, false,
			WS_POOL_SIZE_DEFAULT, WS_POOL_SIZE_MIN, WS_POOL_SIZE_MAX, new NumericValidator());
		properties().add(WS_FETCH_SIZE_PROPERTY, false, false, false,
			WS_FETCH_SIZE_DEFAULT, WS_FETCH_SIZE_MIN, WS_FETCH_SIZE_MAX, new NumericValidator());
		
		properties().add(READAHEAD_PROPERTY, false, false, false,
	                READAHEAD_DEFAULT, READAHEAD_MIN, READAHEAD_MAX, null);

			properties().add(PROXY_USER_PROPERTY, false, false, false, PROXY_USER_DEFAULT,
			new TextValidator());
		properties().add(PROXY_PORT_PROPERTY, false, false, false, PROXY_PORT_DEFAULT,
			PROXY_PORT_MIN, PROXY_PORT_MAX, null);
		// Proxy password uses a shorter add overload that takes no default value.
		properties().add(PROXY_PASSWORD_PROPERTY, true, null);

		properties().add(PROXY_HOST_PROPERTY, false, false, false, PROXY_HOST_DEFAULT,
			new TextValidator());

		// Connection properties
		properties().add(SERVER_PATH_PROPERTY, true, true, false, SERVER_PATH_DEFAULT, null);
		properties().add(PORT_NUMBER_PROPERTY, true, true, false, PORT_NUMBER_DEFAULT,
				PORT_NUMBER_MIN, PORT_NUMBER_MAX, null);
		// The casts are needed because a bare null default and validator would make the overload
		// choice ambiguous; the server name has no default.
		properties().add(SERVER_NAME_PROPERTY, true, true, false, (String) null,
				(PropertyValidator) null);
		// Values are limited to the SSL and noEncryption entries of ENCRYPTION_METHOD_VALUES, with
		// SSL as the default.
		properties().add(ENCRYPTION_METHOD_PROPERTY, true, true, false,
				ENCRYPTION_METHOD_DEFAULT, ENCRYPTION_METHOD_VALUES, null);
		properties().add(USE_MODERN_PROPERTY, false, false, false, USE_MODERN_DEFAULT,
				null);
		properties().add(WS_FETCH_SIZE_PROPERTY, false, false, false, WS_FETCH_SIZE_DEFAULT,
						WS_FETCH_SIZE_MIN, WS_FETCH_SIZE_MAX, new NumericValidator());
			// Internal property checked by the SessionTemplate HashValidator.
			properties().add("_userhash", true, false, false,
					"",
					new SessionTemplate.HashValidator());
		// The allowed-value list holds only "none", so it is the only accepted value as well as
		// the default.
		properties().add("authenticationmethod", true, true, false, "none",
				new String[] {"none"},null);

	}

	/**
	 * Builds a new one-element array on each call, holding a DefaultAuthenticationModel.
	 */
	@Override
	public AuthenticationModel[] getAuthenticationModels() {
		return new AuthenticationModel[] { new DefaultAuthenticationModel()};
	}
}
