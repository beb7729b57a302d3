/*
 * Adds nothing to BaseLocalMessages; all message handling is inherited.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseLocalMessages;

public class OracleSalesCloudLocalMessages extends BaseLocalMessages {

}
