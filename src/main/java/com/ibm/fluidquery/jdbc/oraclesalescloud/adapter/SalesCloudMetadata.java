package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ConnectionSettings;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.io.ConnectionInfo;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;

/**
 * What a sales-cloud connection knows of its data source; schema discovery is given it.
 */
public class SalesCloudMetadata extends ConnectionMetadata {

    public SalesCloudMetadata(ConnectionSettings settings, ConnectionInfo info) {
        super(settings, info);
    }
}
