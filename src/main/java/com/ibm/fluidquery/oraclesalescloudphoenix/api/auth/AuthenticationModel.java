package com.ibm.fluidquery.oraclesalescloudphoenix.api.auth;

/**
 * A way a session authenticates to the service.
 */
public interface AuthenticationModel
{
}
