/*
 * Dialect that creates a RestEndpoint for each connection and connects it before returning it, so
 * its URI is already resolved; destroying an endpoint does nothing.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.Dialect;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceDefinition;

public class RestEndpointFactory extends Dialect {

    public RestEndpointFactory(DataSourceDefinition definition) {
        super(definition);
    }

    @Override
    protected RestEndpoint createEndpoint(BaseConnection con) {
        RestEndpoint endpoint = new RestEndpoint(con);
        endpoint.connect(con);
        return endpoint;
    }

    @Override
    protected void destroyEndpoint(BaseConnection con) {
    }
}
