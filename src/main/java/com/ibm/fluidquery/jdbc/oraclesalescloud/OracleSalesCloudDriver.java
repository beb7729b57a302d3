/*
 * Registers the OracleSalesCloud driver with BaseDriver when the class loads, and lets it run from
 * the command line through the base helper.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.CrmApiTemplate;
import com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudSessionTemplate;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseDriver;

public class OracleSalesCloudDriver extends BaseDriver
{
	static {
		// Runs once at class load, pairing this driver with the adapter driver and the shared
		// session and extension property templates.
		register("OracleSalesCloud", new OracleSalesCloudDriver(),
			new com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudDriver(),
			OracleSalesCloudSessionTemplate.INSTANCE, CrmApiTemplate.INSTANCE, null, null);
	}

	public static void main(final String[] args)
	{
		runFromCommandLine(new OracleSalesCloudDriver());
	}
	
}
