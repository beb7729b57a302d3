/*
 * Streams the rows of a query from a paged REST service that answers in JSON, one page at a time.
 * The constructor has FinderQueryVisitor build the request templates, maps each column's JSON name
 * to its slot, gathers the names of non-hidden columns, and fetches the first page. next() reads
 * rows from the current page, then asks for further pages while the row limit allows and the
 * server reports more, then moves to the next template. fillRow copies one JSON row into string
 * slots, and getValue converts a slot only when it is read. The paging state (rowIndex,
 * pageRowCount, currentNode, currentOffset, exhausted, urlIndex) is shared by these methods.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.NullNode;
import org.apache.http.client.methods.HttpGet;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.AbstractRowIterator;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.ColumnMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.CoreUtils;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.ExecutionMode;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.OperationType;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.RestResponse;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.QueryColumn;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.query.Query;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.type.ValueConverter;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.ColumnDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PagedResultSet extends AbstractRowIterator {

    /**
     * Values of the current row within the current page
     */
    private final String[] rowValues;
    private final SalesCloudConnection connection;
    private final Query query;
    /**
     * Maps each column's JSON property name to its position in rowValues; insertion order means
     * fillRow visits the columns in query order.
     */
    private final Map<String, Integer> columnIndexes;
    /**
     * Start row for the first page, and again for the first page of each later URL template.
     */
    private final int initialOffset;
    /**
     * Total rows in this page, changes between pages possible
     */
    private long pageRowCount;
    /**
     * Position in currentNode of the row fillRow reads next; set back to 0 whenever a new page is
     * loaded.
     */
    private int rowIndex;
    /**
     * Rows per page, will be used as limit size, read from the connection
     * info and capped to the maximum rows per page defined in descriptor
     * properties
     */
    private final int pageSize;
    /**
     * Counts the pages requested after the first for the current template; set back to 0 when the
     * next template starts.
     */
    private int pageIndex;
    /**
     * Total rows fetched. Fetching might stops when rowsFetched are equal to
     * maxRows
     */
    private int rowsFetched = 0;
    /**
     * Going to fetch pages until this flag is true
     */
    private boolean exhausted = false;
    /**
     * Filled by FinderQueryVisitor during construction; the set keeps first-added order and holds
     * no template equal to one already added.
     */
    private final LinkedHashSet<RestUrl> urlTemplates;
    /**
     * Indexed by urlIndex; each entry is one request template whose pages are read in turn.
     */
    private final List<RestUrl> urls;

    /**
     * Names of the start-row and page-size parameters and the JSON key holding the row array, all
     * read from the definition's properties.
     */
    private final String startRowParam;
    private final String pageRowsParam;
    private final String resultsKey;
    /**
     * JSON array of the current page's rows, or EMPTY_ARRAY when the page has none.
     */
    private JsonNode currentNode;
    private int urlIndex = 0;
    /**
     * When true, fillRow overwrites slots with the template's paramValues after reading the JSON.
     */
    private boolean keyed = false;
    FinderQueryVisitor queryVisitor = null;

    private final int maxUrlLength;
    /**
     * Comma-separated names of the non-hidden columns, e.g. visible columns A and B give "A,B".
     */
    private final StringBuilder fieldList;
    private final String fieldsParam;
    /**
     * A response body equal to an empty JSON array means no rows and no more pages; equals
     * compares it by value.
     */
    private static final JsonNode EMPTY_ARRAY = CoreUtils.mapper.getNodeFactory()
            .arrayNode();
    /**
     * Row limit from the query's page range, or Integer.MAX_VALUE when the query has none.
     */
    private final int maxRows;
    private int currentOffset;
    /**
     * Values of the template that produced the current page, applied to each row when keyed.
     */
    private Map<Integer, String> paramValues;

    public PagedResultSet(Query query, SalesCloudConnection connection,
            int offset, int maxRows) {
        super(query, connection);
        this.query = query;
        this.connection = connection;
        initialOffset = offset;
        this.maxRows = maxRows;
        this.rowIndex = 0;
        this.pageIndex = 0;
        // The descriptor's *pagesize caps the connection's wsfetchsize, so wsfetchsize 500 with
        // *pagesize 200 gives pageSize 200, while 100 stays 100; a missing *pagesize makes
        // parseInt throw.
        int maxPageSize = Integer.parseInt(this.connection.getDefinition()
                .getProperties().get("*pagesize"));
        int fetchSize = connection.getConnectionInfo()
                .getInt("wsfetchsize");
        if (fetchSize > maxPageSize) {
            fetchSize = maxPageSize;
        }
        this.pageSize = fetchSize;
        urlTemplates = new LinkedHashSet<RestUrl>();
        startRowParam = this.connection.getDefinition().getProperties()
                .get("*startrow");
        pageRowsParam = this.connection.getDefinition().getProperties()
                .get("*pagerows");
        resultsKey = this.connection.getDefinition().getProperties()
                .get("*results");

        String maxUrl = this.connection.getDefinition().getProperties()
                .get("*maxurl");
        // Falls back to 8000 characters when *maxurl is blank.
        maxUrlLength = CoreUtils.isBlank(maxUrl) ? 8000
                : Integer.parseInt(maxUrl);
        fieldsParam = this.connection.getDefinition().getProperties()
                .get("*fields");

        // buildQuery fills urlTemplates and sets keyed, so urls must be copied from the set only
        // after it returns.
        queryVisitor = new FinderQueryVisitor(connection, urlTemplates);
        queryVisitor.buildQuery(query, this.connection);
        this.keyed = queryVisitor.getKeyed();
        this.urls = new ArrayList<RestUrl>(urlTemplates);
        rowValues = new String [query.getColumnCount()];
        columnIndexes = new LinkedHashMap<String, Integer>();
        fieldList = new StringBuilder();
        for (int i=0; i<query.getColumnCount(); i++) {
            // The cast requires every query column's definition to be a ColumnDef.
            ColumnDef coldef = (ColumnDef)query.getColumn(i).getDef();
            columnIndexes.put(coldef.getJsonName(), i);

            // Generate list of Columns that developer wants to be fetched for entities 
            if (!coldef.isHidden()) {
                // A comma is added only before names after the first, so the list has no leading
                // or trailing comma.
                if (fieldList.length() > 0) fieldList.append(',');
                fieldList.append(coldef.getName());
            }
        }       
  
        this.currentOffset = initialOffset;
        // The first page is fetched eagerly, so pageRowCount and currentNode are valid before the
        // first next().
        fetchPage();
    }

    /**
     * Requests the first template's page at currentOffset for at most min(pageSize, maxRows) rows.
     * It sets pageRowCount from "count", currentNode from resultsKey and exhausted from the
     * negated "hasMore", and it reads no row.
     */
    private void fetchPage() {
        RestUrl current = new RestUrl(urls.get(0));
        current.addParameter(startRowParam, String.valueOf(this.currentOffset));
        current.addParameter(pageRowsParam,
                String.valueOf(Math.min(this.pageSize, this.maxRows)));    
        current.addParameter("onlyData", "true");
        this.appendOrderBy(query, current);

        // The fields list is added only if URL, list, parameter name and one separator fit in
        // maxUrlLength, e.g. 7900 + 90 + 6 + 1 = 7997 fits 8000; otherwise the request goes
        // without it.
        if (current.toString().length() + fieldList.toString().length()
                + fieldsParam.length() + 1 <= maxUrlLength) {
            current.addParameter(fieldsParam, fieldList.toString());
        }
        HttpGet get = new HttpGet(current.toString());

        RestResponse resp = this.connection.send(get, OperationType.SELECT,
                null, ExecutionMode.AUTO, "rest.read");

        // Kept so fillRow can copy the keyed values into each row of this page.
        paramValues = urls.get(0).getParamValues();
        if (resp.getBody().equals(EMPTY_ARRAY)) {
            this.pageRowCount = 0;
        } else {
            this.pageRowCount = resp.getBody().get("count").asLong();
        }
        // A count of 0 also uses EMPTY_ARRAY, so an empty page never keeps a results entry as
        // currentNode.
        if (pageRowCount == 0) {
            currentNode=EMPTY_ARRAY;
        } else {
            currentNode = resp.getBody().get(resultsKey);
        }
        if (resp.getBody().equals(EMPTY_ARRAY)) {
            this.exhausted = true;
        } else {
            this.exhausted = !resp.getBody().get("hasMore").asBoolean();
        }    
    }

    /**
     * Builds the orderBy parameter as name:asc pairs joined by commas, e.g. columns A and B give
     * "A:asc,B:asc"; every column sorts ascending, and no parameter is added when there are no
     * order-by columns.
     */
    private void appendOrderBy(Query cmd, RestUrl current) {
        QueryColumn[] orderByCols = cmd.getOrderBy().toArray(); 
        StringBuilder sortStr= new StringBuilder();
        if (orderByCols.length > 1) {
            for (int i=0; i<(orderByCols.length - 1); i++) {
                sortStr.append(orderByCols[i].getDef().getName()+ ":asc"+',');
            }
            sortStr.append(orderByCols[orderByCols.length -1].getDef().getName()
                    + ":asc");
        } else if (orderByCols.length == 1) {
            sortStr.append(orderByCols[0].getDef().getName() + ":asc");
        }
        if (sortStr.length() > 0) {
            current.addParameter("orderBy", sortStr.toString());
        }
    }

    /**
     * Tries three cases in order: a row left in the current page, then another page of the same
     * template while under maxRows and not exhausted, then the first page of the next template.
     */
    @Override
    public boolean next() throws QueryException {

        if (rowIndex < pageRowCount) {
            fillRow(currentNode);
            this.rowIndex++;
            return true;
        }
        if ((rowsFetched < maxRows) && !exhausted) {
            this.rowIndex = 0;
            this.pageIndex++;

            // The next offset is the last one plus the rows just read, e.g. offset 0 and count 200
            // asks from row 200, for at most the rows still allowed.
            if (loadPage((int) (currentOffset + pageRowCount), 
                    Math.min(pageSize, (maxRows -rowsFetched) ))) {
                fillRow(currentNode);
                this.rowIndex++;
                return true;
            }
            // An empty page ends this template; the next one is read.
            return next();
        } else if ( (rowsFetched == maxRows) || exhausted) {
            // With a single template, reaching maxRows or the last page ends the result.
            if (urls.size() > 1) {
                urlIndex++;

                if (urlIndex == urls.size()) {
                    return false;
                }
                // Resets the paging state so the new template is read from its start.
                exhausted = false;
                this.rowIndex = 0;
                this.pageIndex = 0;
                currentOffset= 0;

                if (loadPage(initialOffset, Math.min(pageSize, maxRows))) {
                    fillRow(currentNode);
                    this.rowIndex++;
                    return true;
                }
                return next();
            } else {                    
                return false;
            }
        }
        return false;
    }

    /**
     * A null raw value returns null without calling the converter; i indexes rowValues directly.
     */
    @Override
    public Object getValue(int i) throws QueryException {
        if (rowValues[i] == null) {
            return null;
        }

        ColumnMetadata meta = columnMetadata(i);
        ValueConverter converter = getConverter(connection, i);

        return converter.convert(rowValues[i], meta, connection);
    }

    /**
     * Loads one page of the current template at offset and returns false only when the page is
     * empty and the server reports no more pages. A negative rowCount marks the result exhausted
     * and returns false without a request.
     */
    private boolean loadPage(int offset, int rowCount)
            throws QueryException {
        if ((rowCount < 0)) {
            this.exhausted = true;
            return false;
        }
        // Clears the slots so a failed or empty load leaves no values from the previous row.
        Arrays.fill(rowValues, null);
        this.currentOffset = offset;
        RestUrl current = new RestUrl(urls.get(urlIndex));
        current.addParameter(startRowParam, offset);
        current.addParameter(pageRowsParam, rowCount);
        current.addParameter("onlyData", "true");
        this.appendOrderBy(query, current);

        if (current.toString().length() + fieldList.toString().length()
                + fieldsParam.length() + 1 <= maxUrlLength) {
            current.addParameter(fieldsParam, fieldList.toString());
        }
        HttpGet get = new HttpGet(current.toString());

        RestResponse resp = this.connection.send(get, OperationType.SELECT,
                null, ExecutionMode.AUTO, "rest.read");

        paramValues = urls.get(urlIndex).getParamValues();

        if (resp.getBody().equals(EMPTY_ARRAY)) {
            this.pageRowCount = 0;
            this.exhausted = true;
            this.currentNode = EMPTY_ARRAY;
            return false;
        } else {
            this.pageRowCount = resp.getBody().get("count").asLong();
            this.exhausted = !resp.getBody().get("hasMore").asBoolean();
            this.currentNode = resp.getBody().get(resultsKey);

            if ((pageRowCount == 0) && exhausted) {
                return false;
            }
        }              
        return true;
    }

    /**
     * Copies row rowIndex of data into rowValues by JSON name: missing fields and JSON nulls
     * become null, doubles are written with toPlainString so they carry no exponent, and other
     * nodes give their text.
     */
    private void fillRow(JsonNode data) {
        JsonNode field;               
        // Clears every slot first, so a field absent from this row cannot keep the previous row's
        // value.
        Arrays.fill(rowValues, null);         
        if ((data != null) && (data.get(this.rowIndex) != null)) {     
            for (Map.Entry<String, Integer> entry:columnIndexes.entrySet()) {
                if ((field = data.get(this.rowIndex).get(entry.getKey())) !=null) {
                    if (field instanceof NullNode) {
                        rowValues[entry.getValue()] = null;
                    } else if (field instanceof DoubleNode) {
                        rowValues[entry.getValue()] = field.decimalValue().toPlainString();
                    } else {
                        rowValues[entry.getValue()] = field.asText();
                    }
                } else {
                    rowValues[entry.getValue()] = null;
                }                   
            }
        }

        // Keyed values overwrite whatever the JSON supplied at their indexes.
        if ((this.queryVisitor != null) && (this.keyed) 
                && (paramValues != null))
            applyParamValues(rowValues, paramValues);

        // Counts every call toward the maxRows limit, including one where data has no row at
        // rowIndex.
        this.rowsFetched++;
    }

    /**
     * Writes each map value into row at its integer key, so every key must be a valid index of
     * row.
     */
    void applyParamValues(Object[] row, Map<Integer, String> paramValues) {
        for (Integer index: paramValues.keySet()) {        
            row[index] = paramValues.get(index);
        }
    }

    /**
     * Rows can only be read forward.
     */
    @Override
    protected boolean isSeekable() {
        return false;
    }    
}
