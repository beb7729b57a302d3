/*
 * Builds the table catalogue for a REST data source by reading the describe document of each
 * enabled module and turning every described resource into an EntityType with typed columns.
 * configure drives the process: per resource it loads the PrimaryKey finder, records all finders,
 * builds columns through addColumns, and then walks nested child resources recursively in
 * discoverChildren. Shared maps keyed by upper-cased table name (columnsByTable, primaryKeys,
 * pathKeys) carry per-table state between these steps, so a table's entries must be created before
 * its columns are added. mapColumnType converts the service's attribute types into the
 * option-string type names that ColumnDef receives.
 */
package com.ibm.fluidquery.jdbc.oraclesalescloud.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.client.methods.HttpGet;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.BaseConnection;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataObject;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.DataSourceDefinition;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.ExceptionFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.QueryException;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.RestAdapter;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.TableFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.CoreUtils;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.OperationType;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.core.RestResponse;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.ConnectionMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataAccessor;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.MetadataFactory;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.props.PropertyMap;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.ColumnDef;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.EntityType;
import com.ibm.fluidquery.oraclesalescloudphoenix.api.zephyr.ResourceEndpoint;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Adapter that turns the service's self-description into table metadata; configure must run before
 * the factories it installs hold any tables.
 */
public class SchemaDiscoverer extends RestAdapter
{
    public static final int DEFAULT_DEPTH = 2;
    private String                              baseUrl;
    /**
     * Keys are upper-cased table names, including PARENT_CHILD names for child resources, and act
     * as a visited set; the value holds the upper-cased column names of the table being built and
     * is emptied once its columns are done.
     */
    private final HashMap<String, HashSet<String>> columnsByTable = new HashMap<String, HashSet<String>>();
    private String            apiVersion;
    private int               objectDiscoveryLevel;
    private int               varcharThreshold;
    /**
     * Primary-key columns per upper-cased table name; a single ("","") entry marks a table whose
     * PrimaryKey finder was missing. Top-level entries are removed after their columns are built,
     * child entries stay.
     */
    private final HashMap<String, ArrayList<ColumnSpec>>   primaryKeys     = new HashMap<String, ArrayList<SchemaDiscoverer.ColumnSpec>>();
    /**
     * Path-key columns per upper-cased table name, reduced after column building to exactly one
     * entry, which is the ("","") placeholder when no path key was found.
     */
    private final HashMap<String, ArrayList<ColumnSpec>>   pathKeys     = new HashMap<String, ArrayList<SchemaDiscoverer.ColumnSpec>>();
    /**
     * Maps a child table name (parent_child) to its parent's remote name, letting discoverChildren
     * climb from any table up to the root.
     */
    private final HashMap<String, String>    parentTables             = new HashMap<String, String>();
    private static final Set<String> SKIPPED_OBJECTS = new HashSet<String>();
    private static final int MAX_LONG_LENGTH = 4000;
    /**
     * Per table name, attribute name to the names of the finders that use that attribute; read by
     * addColumns through the table's remote name.
     */
    private final HashMap<String, HashMap<String, ArrayList<String>>> finderLists = new HashMap<String, HashMap<String, ArrayList<String>>>();
    /**
     * Per table name, finder name to its attribute names; buildFinderList turns this into the
     * table-level option string.
     */
    public HashMap<String, HashMap<String, ArrayList<String>>> finderAttributes = new HashMap<String, HashMap<String, ArrayList<String>>>();
    private boolean uppercaseIdentifiers;
	static {
		// Resources listed here are marked as seen but never turned into tables.
		SKIPPED_OBJECTS.add("NEARBYCONTACTS");
	}
    @Override
    protected MetadataFactory createFactory()
    {
        // Both data objects and table metadata produced by this factory are EntityType instances;
        // the passed table and accessor are not used.
        return new TableFactory(this)
        {
            @Override
            public DataObject createDataObject()
            {
                return new EntityType(this);
            }

            @Override
            public TableMetadata createTable(final TableMetadata table, final MetadataAccessor accessor)
            {
                return new EntityType(this);
            }
        };
    }

    public SchemaDiscoverer(final ConnectionMetadata connectionInfo, final DataSourceDefinition dataSource, final PropertyMap properties)
    {
        super(connectionInfo, dataSource, properties);
    }

    @Override
    @SuppressWarnings("nls")
    protected void configure(final BaseConnection connection)
    {
        try
        {
            // The base URL is resolved once and prefixed to every describe request below; a
            // malformed URI is rethrown through ExceptionFactory.
            baseUrl = connection.resolveUri("/", null).toString();
        }
        catch (URISyntaxException e)
        {
            throw ExceptionFactory.wrap(e);
        }

        uppercaseIdentifiers = connection.getProperties().getBoolean("uppercaseidentifiers");
        apiVersion=connection.getProperties().getString("apiversion");
        // Module names are split on commas without trimming and each gets a trailing slash, so
        // "a,b" yields the URL prefixes "a/" and "b/".
        String[] enabledModules=connection.getProperties().getString("enabledmodules").split(",");
        ArrayList<String> enabledPrefixurl=new ArrayList<String>();
        for (String enabledModule : enabledModules) {
            enabledPrefixurl.add(enabledModule+"/");
		}		
        // Read as a string and parsed: 1 disables child discovery, 0 removes the depth limit, and
        // any other value N caps the number of tree levels at N.
        objectDiscoveryLevel = Integer.parseInt(connection.getProperties().getString("objectdiscoverylevel"));
        varcharThreshold = connection.getProperties().getInt("varcharthreshold") ;
        
        final ArrayList<EntityType> entityTables = new ArrayList<EntityType>();
        // A single factory receives every table from every module, under a schema named after the
        // upper-cased data source name.
        final TableFactory tableFactory = new TableFactory(this);
        tableFactory.setSchemaName(getDataSource().getName().toUpperCase());
        
        final ArrayList<MetadataFactory> tables = new ArrayList<MetadataFactory>(1);
        tables.add(tableFactory);
            
        for (String enableModule : enabledPrefixurl) {
        	
            // Requests baseUrl + module + "resources/" + apiVersion + "/describe" and keeps only
            // its Resources object, whose field names are the resource names.
            JsonNode resource = fetchJson(connection, OperationType.LOGIN, baseUrl + enableModule +"resources/" + apiVersion + "/describe").get("Resources");
            for (Iterator<String> i = resource.fieldNames(); i.hasNext();)
            {
                String table = i.next();
                // A resource already described by an earlier module is ignored; the check is on
                // the upper-cased name, so names that differ only in case also count as
                // duplicates.
                if (columnsByTable.containsKey(table.toUpperCase()))
                {
                    continue;
                }
                // The name is recorded before the skip-list check, so skipped resources are also
                // treated as seen.
                columnsByTable.put(table.toUpperCase(), new HashSet<String>());
                if (SKIPPED_OBJECTS.contains(table.toUpperCase()))
                {
                    continue;
                }
                JsonNode tableDesc = resource.get(table);
                JsonNode tableCollection = tableDesc.get("collection");        
                
                primaryKeys.put(table.toUpperCase(), new ArrayList<ColumnSpec>());  
                // Resources with no PrimaryKey finder are dropped together with their children,
                // though their placeholder primary-key entry and visited marker remain.
                if(!loadPrimaryKey(tableCollection, primaryKeys.get(table.toUpperCase()))){
                	continue;
                }              
                // Finders must be recorded before the EntityType gets its options and before
                // addColumns, since both read the finder maps.
                recordFinders(tableCollection, table);              
                // The endpoint is relative: "/" + module + "resources/" + apiVersion + "/" +
                // resource name.
                ResourceEndpoint endPoint = new ResourceEndpoint(getDataSource(), "/" +enableModule +"resources/" + apiVersion + "/" + table, false);
                final EntityType tableType = new EntityType(tableFactory, table, new ResourceEndpoint[] {endPoint});
                tableType.setOptions(buildFinderList(table));
                JsonNode attributes = tableDesc.get("attributes");
                ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
                addColumns(attributes, columns, tableType);
                // Only the first path key survives, so each child endpoint embeds one placeholder;
                // with none, a ("","") entry is stored, which keeps discoverChildren from throwing
                // and gives the child endpoint an empty key name.
                if (pathKeys.get(table.toUpperCase()).size() > 1 )
                {
                    ColumnSpec firstpathKey = pathKeys.get(table.toUpperCase()).get(0) ;  
                    pathKeys.get(table.toUpperCase()).clear();
                    pathKeys.get(table.toUpperCase()).add(firstpathKey);
                } else if (pathKeys.get(table.toUpperCase()).size() == 0) {
                	pathKeys.get(table.toUpperCase()).add(new ColumnSpec("", ""));
                }
                // The column set is emptied but its key stays, so a later module still sees this
                // table as already described.
                columnsByTable.get(table.toUpperCase()).clear();
                primaryKeys.remove(table.toUpperCase());
                tableType.setColumns(columns);
                entityTables.add(tableType);                      
                // Children are discovered only after the parent's path key has been settled,
                // because their endpoints and inherited key columns depend on it.
                discoverChildren(enableModule, tableFactory, tableType, entityTables, tableDesc);
            }
        }       

        // setTables is called only when tables were found, while setFactories always installs the
        // single factory.
        if (entityTables.size() > 0) {
            tableFactory.setTables(entityTables);
        }
        setFactories(tables);
    }
    
    @Override
    public int getMetadataVersion()
    {
        return 2;
    }

    @Override
    public String getCatalogName()
    {
        return null;
    }

    @Override
    public String getSchemaName()
    {
        return null;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

	/**
	 * Builds "finderList=" followed by each finder name, its attributes each prefixed by ':', and
	 * a closing ';'. For example, {ByName:[Name,Type]} becomes "finderList=ByName:Name:Type;".
	 * Finder order follows HashMap iteration, and a table with no recorded finders yields an empty
	 * string.
	 */
	private String buildFinderList(String tablename){
		HashMap<String, ArrayList<String>> map=finderAttributes.get(tablename);
		StringBuffer sb=new StringBuffer();
		if(map !=null){
			sb.append("finderList=");
			Set<Map.Entry<String, ArrayList<String>>> entryset=map.entrySet();
			for (Iterator<Map.Entry<String, ArrayList<String>>> iterator = entryset.iterator(); iterator
					.hasNext();) {
				Map.Entry<String, ArrayList<String>> type = iterator.next();
				sb.append(type.getKey());
				ArrayList<String> attributenames=type.getValue();
				for(Iterator<String> attributes=attributenames.iterator();attributes.hasNext();){
					sb.append(":").append(attributes.next());
			    }
				sb.append(";");
			}
	    }
		return sb.toString();	   	
    }
    
    
    /**
     * Registers the child resources of the given table as tables of their own,
     * descending recursively until the object discovery level is reached.
     */
    private void discoverChildren(final String enableModule,final TableFactory root, final EntityType tableType, final ArrayList<EntityType> tables, JsonNode tableDesc)
    {   
        JsonNode children = tableDesc.get("children");
        // A level of 1 limits discovery to top-level resources, so no children are read at all.
        if (children == null || objectDiscoveryLevel == 1) 
        {
            return;
        }
        
        for (Iterator<String> i = children.fieldNames(); i.hasNext();)
        {
            String childName = i.next();
            JsonNode childDesc = children.get(childName);
            JsonNode attributes = childDesc.get("attributes");
            JsonNode childCollection = childDesc.get("collection");
            // Children without attributes, and children already registered under the same
            // upper-cased PARENT_CHILD name, are skipped.
            if (attributes == null || columnsByTable.containsKey(tableType.getName().toUpperCase()+"_"+childName.toUpperCase()))
            {
                continue;
            }
           
            columnsByTable.put(tableType.getName().toUpperCase()+"_"+childName.toUpperCase(), new HashSet<String>());
            primaryKeys.put((tableType.getName()+"_"+childName).toUpperCase(), new ArrayList<ColumnSpec>());     
            // Unlike top-level tables, a child is kept even when it has no PrimaryKey finder; its
            // primary-key list then holds only the placeholder.
            loadPrimaryKey(childCollection, primaryKeys.get((tableType.getName()+"_"+childName).toUpperCase()));       
            recordFinders(childCollection, tableType.getName()+"_"+childName);          
            ArrayList<ColumnSpec> listPathKey= pathKeys.get(tableType.getName().toUpperCase());
            // The parent's path key must have been settled by the caller before its children are
            // processed.
            if (listPathKey==null ||listPathKey.size()==0){
            	throw new RuntimeException("Unable to find pathkey for the table "+tableType.getName()+"Please inspect Manually");
            }
            String pathKeyColumn=tableType.getName()+"_"+listPathKey.get(0).name;
            // The child URL extends the parent endpoint with a placeholder named after the
            // parent's path key. For parent "accounts" with path key PartyId at
            // "/m/resources/v/accounts", child "contacts" gets
            // "/m/resources/v/accounts/{accounts_PartyId}/child/contacts".
            String endPoint = tableType.getEndpoints()[0].getPath()+"/{"+pathKeyColumn+"}/"+"child/"+childName;            
                        
            final EntityType childTableType = new EntityType(root, tableType.getName()+"_"+childName, new ResourceEndpoint[] {new ResourceEndpoint(getDataSource(), endPoint, false)});
            // When the child has no finders, the option string starts with ",parent=" because
            // buildFinderList returned an empty string.
            childTableType.setOptions(buildFinderList(tableType.getName()+"_"+childName)+",parent="+tableType.getName());
            if (uppercaseIdentifiers)
            {
                childTableType.setParentName(tableType.getName().toUpperCase());
            }
            else
            {
                childTableType.setParentName(tableType.getName());
            }        
            final String childTableName = tableType.getName()+"_"+childName;
            // Registers the parent by its remote name so the ancestor walk below can climb from
            // this child to the root.
            this.parentTables.put(childTableName, tableType.getRemoteName());
            ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
            addColumns(attributes, columns, childTableType);

          
            // The child's path keys are reduced exactly as in configure: keep the first, or store
            // a placeholder when there is none.
            if (pathKeys.get(childTableType.getName().toUpperCase()).size() > 1 )
            {
                ColumnSpec firstpathKey = pathKeys.get(childTableType.getName().toUpperCase()).get(0) ;  
                pathKeys.get(childTableType.getName().toUpperCase()).clear();
                pathKeys.get(childTableType.getName().toUpperCase()).add(firstpathKey);
            }
            else if (pathKeys.get(childTableType.getName().toUpperCase()).size() == 0)
            {
            	pathKeys.get(childTableType.getName().toUpperCase()).add(new ColumnSpec("", ""));
            }
            // Starts at 2 for a direct child of a top-level table; each ancestor found above the
            // parent that has path keys adds one.
            int levelsInTree = 2;
            String existingTableName = tableType.getRemoteName();
            // Climbs through the registered parents, adding each ancestor's real path keys as
            // "ancestor_key" columns with an "e" flag, so the child carries every key needed to
            // fill its URL placeholders.
            while (this.parentTables.get(existingTableName) != null)
            {
                existingTableName = this.parentTables.get(existingTableName);
                if (pathKeys.get(existingTableName.toUpperCase()) != null)
                {
                    for (ColumnSpec parentPathKey : pathKeys.get(existingTableName.toUpperCase()))
                    {
                        if (parentPathKey.name.equals("") || parentPathKey.type.equals(""))
                        {
                            continue;
                        }
                        columns.add(new ColumnDef(childTableType, existingTableName+"_"+parentPathKey.name, ","+parentPathKey.type+",e"));
                    }
                    ++levelsInTree;
                }
            }

            // The immediate parent's path keys become "parent_key" columns, matching the
            // placeholder name used in the endpoint.
            for (ColumnSpec parentPathKey : pathKeys.get(tableType.getName().toUpperCase()))
            {
            	if(parentPathKey.name.equals("") || parentPathKey.type.equals("")){
            		continue;
            	}
                columns.add(new ColumnDef(childTableType, tableType.getName()+"_"+parentPathKey.name, ","+parentPathKey.type+",e"));
            }

            // With level 2, a direct child (levelsInTree 2) is kept, while a grandchild whose
            // parent was itself registered as a child reaches 3 and stops. The loop breaks rather
            // than continues, so the remaining siblings are dropped too, after their map entries
            // were already created.
            if (objectDiscoveryLevel != 0 && levelsInTree > objectDiscoveryLevel)
            {
                break;
            }
            childTableType.setColumns(columns);
            tables.add(childTableType);
            // The column set is emptied so the recursive call starts with this table's visited
            // marker only.
            columnsByTable.get(childTableName.toUpperCase()).clear();
            discoverChildren(enableModule,root, childTableType, tables, childDesc);
        }
    }
    
    /**
     * Scans the finders array for the first finder named PrimaryKey, ignoring case, and appends
     * each of its attributes as a ColumnSpec with a mapped type. Index-based get returns null past
     * the end, which ends both loops. If nothing was found, a ("","") placeholder is added and
     * false is returned, so callers always receive a list with at least one entry.
     */
    private boolean loadPrimaryKey (JsonNode tableCollection, ArrayList<ColumnSpec> primaryKeysArray){              
        for (int i_finder = 0; tableCollection != null ; i_finder++)    // multiple finders can be returned, so grab them all
        {	
        	if(tableCollection.get("finders")!=null && tableCollection.get("finders").size()>0 && tableCollection.get("finders").get(i_finder)!=null){
        		JsonNode finderCollection = tableCollection.get("finders");        	
        	    // If not an array, it won't have children.
        		
        	    if ( finderCollection.isArray() ) {
        	    	if(finderCollection.size()==0){
        	    		break;
        	    	}
        	    }
        	}else{
        		break;
        	}
            JsonNode finder = tableCollection.get("finders").get(i_finder);
            JsonNode finderName = finder != null ? finder.get("name") : null;
            if (finderName!=null && finderName.asText().equalsIgnoreCase("PrimaryKey"))
            {
                for (int i_attributes = 0;  ; i_attributes++) // collect every attribute of the primary key finder
                {
                	if(tableCollection.get("finders").get(i_finder).get("attributes")!=null && tableCollection.get("finders").get(i_finder).get("attributes").size()>0){
                		// If not an array, it won't have children.
                		JsonNode attributes =  finder.get("attributes");
                		if ( attributes.isArray()) {
                            if(attributes.size()==0){
            	    		   break;
            	            }
                        }
                	}else{
                		break;
                	}
                    JsonNode attribute = tableCollection.get("finders").get(i_finder).get("attributes").get(i_attributes);
                    if (attribute != null)
                    {
                        String primaryKey = attribute.get("name").asText();
                        // Missing type defaults to string and missing precision to "0", so a bare
                        // key attribute maps to "string(0)" when varcharThreshold is at least 0.
                        String primaryKeyType = attribute.get("type") != null ? attribute.get("type").asText() : "string";
                        String primaryKeyDataLength = attribute.get("precision") != null ? attribute.get("precision").asText() : "0";
                        String primaryKeyDataScale = attribute.get("scale") != null ? attribute.get("scale").asText() : null;
                        JsonNode primaryKeyProperties = attribute.get("properties");
                        primaryKeyType = mapColumnType(primaryKeyType,primaryKeyDataLength,primaryKeyDataScale,primaryKeyProperties);
                        primaryKeysArray.add(new ColumnSpec(primaryKey, primaryKeyType));
                   }else{
                	   break;
                   }
                }
                // Only the first PrimaryKey finder is read; later finders are not examined.
                break;
            }
        }
        if(primaryKeysArray.size()==0){
        	primaryKeysArray.add(new ColumnSpec("", ""));        	
        	return false;
        }else{
        	return true;
        }
    }
    @SuppressWarnings("nls")
    private void addColumns(final JsonNode attributes, final ArrayList<ColumnDef> columnDefs, final EntityType tableType)
    {
        JsonNode attribute = null;
        if (pathKeys.get(tableType.getName().toUpperCase()) == null)
        {
            pathKeys.put(tableType.getName().toUpperCase(), new ArrayList<SchemaDiscoverer.ColumnSpec>());
        }
        for (int index = 0; (attribute = attributes.get(index)) != null; index++)
        {
            String attributeName = CoreUtils.getText(attribute.get("name"), null);
            String attributeType = CoreUtils.getText(attribute.get("type"), null);
            String attributeTypeDataLength = CoreUtils.getText(attribute.get("precision"), null);
            String attributeTypeDataScale = CoreUtils.getText(attribute.get("scale"), null);
            JsonNode attributeTypeProperties = attribute.get("properties");
            // Attributes without a queryable field are reported as queryable=false.
            String queryable = "false";
            if ((attribute.get("queryable") != null))
            {
                queryable = CoreUtils.getText(attribute.get("queryable"), null);
            }
            // Attributes lacking a name or type produce no column.
            if (attributeName == null || attributeType == null)
            {
                continue;
            }
            
            // Column names are de-duplicated per table ignoring case; the first occurrence wins.
            if (columnsByTable.get(tableType.getName().toUpperCase()).contains(attributeName.toUpperCase())) {
            	continue;
            }
            
            columnsByTable.get(tableType.getName().toUpperCase()).add(attributeName.toUpperCase());
            
            
            String options = "";            
            attributeType = mapColumnType(attributeType,attributeTypeDataLength,attributeTypeDataScale,attributeTypeProperties);
           
            options += ("," + attributeType + ',');
            // Primary-key columns get the flags "npr"; every other column gets "r".
            if (isPrimaryKeyAttribute(tableType.getName(), attributeName))
            {
                options += "npr";
            }
            else
            {
                options += "r";
            }
            if (isPathKey(tableType.getName(), attributeName))
            {
                options += ",,pathkey=true";
                if (pathKeys.get(tableType.getName().toUpperCase()) == null)
                {
                    pathKeys.put(tableType.getName().toUpperCase(), new ArrayList<SchemaDiscoverer.ColumnSpec>());
                }
                // Path-key columns are collected here in attribute order; the caller later keeps
                // only the first.
                pathKeys.get(tableType.getName().toUpperCase()).add(new ColumnSpec(attributeName, attributeType));
            }
            else
            {
                options += ",,pathkey=false";
            }
            //Adding the finder lists
            HashMap<String, ArrayList<String>> map = finderLists.get(tableType.getRemoteName());
            if(map != null){
            	ArrayList<String> finderlist=map.get(attributeName);
                StringBuffer sb=new StringBuffer();
                sb.append(",finderList=");
                boolean firstFinder=true;
                // The finderList part is added only for attributes used by at least one finder;
                // null names are skipped and the rest are joined with ':'.
                if(finderlist != null){
                	for (Iterator<String> iterator = finderlist.iterator(); iterator.hasNext();) {
    					String type = iterator.next();
    					if(type != null){  
	    					if(firstFinder){
	    						firstFinder=false;
	    					}else{
	    						sb.append(':');
	    					}
	    					sb.append(type);
    					}
    				}
                	options += sb.toString();
                }
            	
            }
            
            options += ",queryable="+queryable;
            columnDefs.add(new ColumnDef(tableType, attributeName, options));
        }
    }

    /**
     * A path key configured on the data source for this table wins; otherwise the first
     * primary-key column is the path key. A placeholder first key never matches a real column
     * name.
     */
    private boolean isPathKey(final String tableName, final String columnName)
    {
        String pathKey = getDataSource().getPathKeys().get(tableName);
        ColumnSpec firstprimaryKey = null;
        if (primaryKeys.get(tableName.toUpperCase()) != null)
        {
            firstprimaryKey = primaryKeys.get(tableName.toUpperCase()).get(0) ;   
        }
        if ((pathKey == null && firstprimaryKey != null) && firstprimaryKey.name.equalsIgnoreCase(columnName))
        {
            return true;
        }
        if (pathKey != null && pathKey.equalsIgnoreCase(columnName))
        {
            return true;
        }
        return false;
    }

    private boolean isPrimaryKeyAttribute(final String tableName, final String columnName)
    {
        // Expects the table's primary-key list to exist, as configure and discoverChildren create
        // it before calling addColumns.
        for (ColumnSpec primaryKey : primaryKeys.get(tableName.toUpperCase()))
        {
            if (primaryKey.name.equalsIgnoreCase(columnName))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * integer maps to decimal when the currency marker is present, to long(p) when precision p
     * exceeds 9, to integer(p) otherwise, and to decimal without a precision. number becomes
     * decimal(p.s) only when both precision and scale are present, for example decimal(10.2).
     * attachment becomes string. Other types are lower-cased.
     */
    private String mapColumnType(String attributeType, String attributeTypeDataLength, String attributeTypeDataScale, JsonNode attributeTypeProperties){
        String attributeDataType = null;
        if( attributeType.equalsIgnoreCase("integer")){ 
            // integers marked as currency are mapped to decimal
            if (attributeTypeProperties != null) {
                String attributeGdgtType = null;
                // The currency marker is read from the AttributeType property first and from
                // fnd:OSN_GADGET_TYPE second; either match yields decimal.
                if ((((attributeGdgtType = CoreUtils.getText(attributeTypeProperties, "AttributeType")) != null) && attributeGdgtType.equalsIgnoreCase("currency"))) {
                    attributeDataType="decimal";
                    return attributeDataType;
                }
                else if(((attributeGdgtType = CoreUtils.getText(attributeTypeProperties, "fnd:OSN_GADGET_TYPE")) != null) && attributeGdgtType.equalsIgnoreCase("currency"))
                    {
                    attributeDataType="decimal";
                    return attributeDataType;
                    }    
            }
            if (attributeTypeDataLength!=null && Integer.parseInt(attributeTypeDataLength)>9) { //If the following field is a high value return a long
            attributeDataType="long("+attributeTypeDataLength+")";
            }
            else if(attributeTypeDataLength!=null && Integer.parseInt(attributeTypeDataLength)<=9) {
                attributeDataType="integer("+attributeTypeDataLength+")";
                }
            else
            {
            attributeDataType="decimal";
            }
        }
        else if(attributeType.equalsIgnoreCase("number")){
            if (attributeTypeDataScale!=null && attributeTypeDataLength!=null) {
            attributeDataType="decimal("+attributeTypeDataLength+"."+attributeTypeDataScale+')';
            }
            else
            {
            attributeDataType="decimal";
            }
        }
        else if(attributeType.equalsIgnoreCase("attachment")){
            attributeDataType="string"; 
        }
        else if(attributeType.equalsIgnoreCase("string")){            
            // With a threshold of 255, a length of 300 gives longstring(300) and a length of 80
            // gives string(80).
            if(attributeTypeDataLength!=null && Integer.parseInt(attributeTypeDataLength)>varcharThreshold){ //If the following field is a high value return a longstring
                attributeDataType="longstring("+attributeTypeDataLength+')';
            }
            else if(attributeTypeDataLength!=null && Integer.parseInt(attributeTypeDataLength)<=varcharThreshold){
                attributeDataType="string("+attributeTypeDataLength+')';
            } else {
                // Without a length, the type is longstring when the threshold is below
                // MAX_LONG_LENGTH and plain string otherwise.
                attributeDataType = attributeType.toLowerCase();
                // without a length, use longstring when the threshold is below the maximum
                if (varcharThreshold < MAX_LONG_LENGTH) {
                    attributeDataType="longstring";
                } 
            }
        }
        else
        {
            attributeDataType = attributeType.toLowerCase();
         }
        return attributeDataType;
    }

    private JsonNode fetchJson(final BaseConnection connection, final OperationType operationType, final String uri) throws QueryException
    {
        // Issues a GET for the given URI through the connection and returns the parsed body, or
        // null when execute returns no response.
        RestResponse response = connection.execute(new HttpGet(uri), operationType, null, "api");
        if( response == null )
        {   
            // no response, nothing to parse
            return null;
        }

        return response.getBody();
    }
    
    /**
     * Walks every named finder that has attributes and builds two maps: attribute to finder names,
     * and finder to attribute names. Finders ByName[Name] and PrimaryKey[PartyId] yield
     * {Name:[ByName], PartyId:[PrimaryKey]} and {ByName:[Name], PrimaryKey:[PartyId]}.
     */
    private void recordFinders(JsonNode tableCollection, String tableName)
    {	
   //Record all finders with associated attributes into the HashMap
   HashMap<String, ArrayList<String>> finderList = new HashMap<String, ArrayList<String>>();
   HashMap<String, ArrayList<String>> finderAttributeList = new HashMap<String, ArrayList<String>>();
        for (int i_finder = 0; tableCollection != null && tableCollection.get("finders") != null && tableCollection.get("finders").get(i_finder)!=null; i_finder++)	// multiple finders can be returned, so grab them all
        {
        	if(tableCollection.get("finders")!=null ){
        		JsonNode finderCollection = tableCollection.get("finders");        	
        	    // If not an array, it won't have children.
        	    if ( finderCollection.isArray() ) {
        	    	if(finderCollection.size()==0){
        	    		break;
        	    	}
        	    }
        	}
            JsonNode finder = tableCollection.get("finders").get(i_finder);
            JsonNode finderName = finder.get("name");
            if (finderName==null){
            	continue;
            }else if(finder.get("attributes")==null ||finder.get("attributes").size()==0){
            	continue;
            }
                for (int i_attributes = 0; finder.get("attributes").get(i_attributes)!=null ; i_attributes++) // collect every attribute of the finder
                {
                    String attributeName = finder.get("attributes").get(i_attributes).get("name").asText();
                    //Check if the hashmap already contains the attributename as key
                    if(finderList.size()>0 && finderList.get(attributeName)!=null){
                    	finderList.get(attributeName).add(finderName.asText());
                    }else{
	                    ArrayList<String> temp = new ArrayList<String>();
	                    temp.add(finderName.asText());
	                    finderList.put(attributeName,temp);
                    }
                    // also record the attributes of each finder, keyed by finder name
                    if(finderAttributeList.size()>0 && finderAttributeList.get(finderName.asText())!=null){
                    	finderAttributeList.get(finderName.asText()).add(attributeName);
                    }else{
                    	// A blank attribute name is dropped only when it would start a finder's
                    	// list; once the list exists, later names are appended as they are.
                    	if (!attributeName.trim().equalsIgnoreCase("")) {
	                        ArrayList<String> temp = new ArrayList<String>();
	                        temp.add(attributeName);
	                        finderAttributeList.put(finderName.asText(),temp);
                    	}
                    }
                }           
        }
        // Both maps are stored only when at least one finder attribute was seen, so tables without
        // finders get no entry and buildFinderList returns an empty string for them.
        if(finderList.size()>0)
        {
        	this.finderLists.put(tableName, finderList);
                this.finderAttributes.put(tableName,finderAttributeList);
        }
    }
  
    /**
     * Name and mapped type of a key column; the ("","") pair stands for "no key" and is skipped
     * wherever keys become columns.
     */
    class ColumnSpec
    {
        private final String name;
        private final String type;
        public ColumnSpec(String colName, String colType) {
        	name=colName;
        	type=colType;
        }
        @Override
        public String toString(){
        	return "name :"+name +" type:"+type;
        }
    }
}
