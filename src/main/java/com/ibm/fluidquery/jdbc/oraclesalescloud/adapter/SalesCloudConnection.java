/*
 * Connection to the REST data source. It computes the authorization value once when constructed,
 * and prepare adds it to each request together with a JSON Accept header. Each query becomes a
 * PagedResultSet bounded by the query's page range. open and close do nothing, and toNativeQuery
 * returns null.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceDefinition;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.PageRange;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.CoreUtils;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.OperationType;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.RowIterator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;

public class SalesCloudConnection extends BaseConnection {

    /**
     * When null, prepare sends no Authorization header.
     */
    private final String authorization;
    private final SalesCloudMetadata metadata;

    public SalesCloudConnection(DataSourceDefinition definition,
            ConnectionInfo info,
            PropertyMap connectOptions,
            PropertyMap cmdOptions, ConnectionMetadata connMetadata) {
        super(definition, info, connectOptions, cmdOptions,
                connMetadata);
        this.authorization = CoreUtils.authorizationFor(this);
        this.metadata = new SalesCloudMetadata(definition.getSettings(),
                this.info);
    }

    @Override
    public String toNativeQuery(Query query) throws QueryException {
        return null;
    }

    @Override
    public RestEndpoint getEndpoint() {
        // The cast requires the endpoint to have been created as a RestEndpoint.
        return (RestEndpoint) endpoint;
    }

    @Override
    public void open() throws QueryException {
    }

    @Override
    public void close() throws QueryException {
    }

    /**
     * Without a page range, reading starts at row 0 and is limited only by Integer.MAX_VALUE; with
     * offset 50 and limit 25 the result set starts at row 50 and returns at most 25 rows.
     */
    @Override
    public RowIterator createRowIterator(Query cmd, long timeoutMillis,
            boolean autoCommit) throws QueryException {
        PageRange page = cmd.getPageRange();
        int startRow = 0;
        int pagesize = Integer.MAX_VALUE;
        if (null != page) {
            startRow = page.getOffset();
            pagesize = page.getLimit();
        }
        return new PagedResultSet(cmd, this, startRow, pagesize);
    }

    @Override
    public void prepare(HttpRequestBase msg, OperationType operationType) 
            throws QueryException {
        if (this.authorization != null) {
            msg.setHeader("Authorization", authorization);
        }
        // PagedResultSet reads every response body as a JSON node.
        msg.setHeader("Accept", "application/json");
    }

    @Override
    public SalesCloudMetadata getMetadata() {
        return this.metadata;
    }

    /**
     * Builds a new TableQueryErrors from the definition's settings on each call.
     */
    public TableQueryErrors getErrorFactory() {
        return new TableQueryErrors(null, getDefinition().getSettings());
    }
}
