/*
 * Declares the extension-level connection properties for the Sales Cloud adapter: API version,
 * enabled modules, object discovery level, varchar threshold and integration-name use. Each has a
 * name and a default. All of them are registered in the constructor of one eagerly built shared
 * instance, which the driver passes when it registers.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.ExtensionTemplate;

public class CrmApiTemplate
	extends
		ExtensionTemplate
{
	public static final String ENABLED_MODULES_PROPERTY = "enabledmodules";
	
	public static final String ENABLED_MODULES_DEFAULT = "crmRestApi";
	public static final String OBJECT_DISCOVERY_LEVEL_PROPERTY = "objectdiscoverylevel";
	public static final String OBJECT_DISCOVERY_LEVEL_DEFAULT = "0";
	public static final String API_VERSION_PROPERTY = "apiversion";
	public static final String API_VERSION_DEFAULT = "latest";
	
	public static final String USE_INTEGRATION_NAMES_PROPERTY = "useintegrationnames";
	public static final boolean USE_INTEGRATION_NAMES_DEFAULT = true;
	

	
	public static final String VARCHAR_THRESHOLD_PROPERTY = "varcharthreshold";
	/**
	 * The default of 4000 equals the maximum, so an unset threshold sits at the top of the 0 to
	 * 4000 range.
	 */
	public static final int VARCHAR_THRESHOLD_DEFAULT = 4000;
	public static final int VARCHAR_THRESHOLD_MIN = 0;
	public static final int VARCHAR_THRESHOLD_MAX = 4000;

	/**
	 * Built at class load; the private constructor keeps this the only instance.
	 */
	public static final CrmApiTemplate INSTANCE = new CrmApiTemplate();
	private CrmApiTemplate() {
		super("com.ibm.fluidquery.jdbc.oraclesalescloud.OracleSalesCloudLocal");

		properties().add(API_VERSION_PROPERTY, true, true, false, API_VERSION_DEFAULT, null);
		properties().add(ENABLED_MODULES_PROPERTY, true, true, false, ENABLED_MODULES_DEFAULT, null);
		properties().add(OBJECT_DISCOVERY_LEVEL_PROPERTY, true, true, false, OBJECT_DISCOVERY_LEVEL_DEFAULT, null);
		// This is the only property here that registers min and max bounds along with its default.
		properties().add(VARCHAR_THRESHOLD_PROPERTY, true, true, false, VARCHAR_THRESHOLD_DEFAULT, VARCHAR_THRESHOLD_MIN, VARCHAR_THRESHOLD_MAX, null);
		properties().add(USE_INTEGRATION_NAMES_PROPERTY, true, true, false, USE_INTEGRATION_NAMES_DEFAULT, null);
		
	}

}
