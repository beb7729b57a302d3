package com.ibm.fluidquery.oraclesalescloudphoenix.api.auth;

/**
 * The user and password of the connection, sent as HTTP Basic credentials.
 */
public class DefaultAuthenticationModel implements AuthenticationModel
{
}
