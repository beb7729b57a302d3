/*
 * URL builder that carries a map from column position to value alongside the URL; the copy
 * constructor and clone give the copy its own HashMap, while the setter stores the map passed in.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.ibm.fluidquery.oraclesalescloudphoenix.api.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class RestUrl extends UrlBuilder{
    private Map<Integer, String> paramValues = null;

    public void setParamValues(Map<Integer, String> paramValues) {
        this.paramValues = paramValues;
    }

    public Map<Integer, String> getParamValues( ) {
        return paramValues;
    }

    public RestUrl(CharSequence baseUrl) {
        super(baseUrl);
    }

    public RestUrl(RestUrl url) {
        super(url);          
        if (url.paramValues != null) {
            this.paramValues = new HashMap<Integer, String>(url.paramValues);
        }
    }

    @Override
    public RestUrl clone() {
        return new RestUrl(this);
    }    
}
