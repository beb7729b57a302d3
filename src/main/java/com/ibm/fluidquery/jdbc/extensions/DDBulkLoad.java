package com.ibm.fluidquery.jdbc.extensions;

/**
 * The bulk load handle of a driver connection, which DDBulkLoadFactory.getInstance gives.
 */
public class DDBulkLoad
{
}
