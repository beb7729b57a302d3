/*
 * Holds a connection's base URI: connect resolves the root path "/" through the connection and
 * stores it, wrapping a URI syntax error as a QueryException, while disconnect does nothing.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.EndpointBase;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.ExceptionFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;

import java.net.URI;
import java.net.URISyntaxException;

public class RestEndpoint extends EndpointBase {
    private URI uri;

    public RestEndpoint(BaseConnection con) {
        super(con);
    }

    @Override
    public void connect(BaseConnection con) throws QueryException {
        try {
            this.uri = con.resolveUri("/", null);
        } catch (URISyntaxException e) {
            throw ExceptionFactory.wrap(e);
        }
    }

    @Override
    public void disconnect(BaseConnection con) throws QueryException {
    }

    /**
     * Requires connect to have run first, since uri is only set there.
     */
    String getUri() {
        return uri.toString();
    }
}
