/*
 * Connection implementation that reports the driver name "OracleSalesCloud" and turns error codes
 * into text through the adapter driver's productType lookup.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import com.ibm.fluidquery.jdbc.oraclesalescloud.adapter.OracleSalesCloudDriver;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseImplConnection;

public class OracleSalesCloudImplConnection extends BaseImplConnection
{

	@Override
	public String getDriverName() 
	{
		return "OracleSalesCloud";
	}

	@Override
	public String getErrorText(int errorCode) 
	{
		return OracleSalesCloudDriver.productType.get(errorCode).getText();
	}


	
}
