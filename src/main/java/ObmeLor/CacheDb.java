package ObmeLor;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import belvomex.RSBException;

/**
 * Saves cached items and their meta data to a sqlite database file
 * and loads them back.
 */

class CacheDb
{
    /**
     * Error namespace for every RSBException thrown here; all SQL failures report the same
     * message, whatever the statement.
     */
    private final static String NS = "rsb:cache";

    private final static String META_TABLE = "meta";
    private final static String DATA_TABLE = "data";
    private final static String NAMESPACE_TABLE = "namespace";
    private final static String META_NAME = "meta";
    private final static String ITEM_TAG = "item";
    private final static String TYPE_COLUMN =  "type";
    private final static String PREFIX_COLUMN = "prefix";
    private final static String XNAMESPACE_COLUMN = "xnamespace";

    /**
     * Fills the request's meta bag and items from the database at dbPath; the cursor is closed on
     * every path. A database with no meta table leaves the meta bag untouched.
     */
    public static void load(RequestContext reqCtx, String dbPath, String query) throws RSBException
    {
        DbCursor dbc = null;
        try {
            dbc = DbHelper.open(dbPath);
            DbHelper.initialize(dbc);
            if(DbHelper.tableExists(dbc, META_TABLE)) {
                readMeta(dbc, reqCtx);
            }

            // A non-empty query naming an existing table is read in place of the data table; a
            // query naming a missing table falls back to the data table.
            if(query != null && query.length() > 0 && 
                DbHelper.tableExists(dbc, query)) {
                readItems(dbc, reqCtx, query);
            }
            else {

               if(DbHelper.tableExists(dbc, DATA_TABLE)) {
                   readItems(dbc, reqCtx, null);
               }
            }
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }
        catch(ClassNotFoundException cnf) {
           throw new RSBException(NS, "Cannot find the sqlite jdbc driver");
        }
        finally {
            DbHelper.close(dbc);
        }

    }//load.

    /**
     * Slot 0 of itemsToSave is the meta bag and slots 1 onward are items, so a vector holding only
     * the meta entry writes meta but no item rows. A null or empty path, or an empty vector,
     * writes nothing.
     */
    public static void save(RequestContext reqCtx, Vector itemsToSave, String dbPath, String query)
        throws RSBException
    {
        if(dbPath == null || dbPath.length() <= 0 || itemsToSave == null ||
           itemsToSave.size() < 1) {
            return;
        }

        DbCursor dbCur = null;
        try {
            dbCur = DbHelper.open(dbPath);
            DbHelper.initialize(dbCur);

            // Without a query the whole cache is rewritten: meta, data and namespace tables. With
            // one, only the table named by query is cleared and refilled, and meta and namespaces
            // stay as they are.
            if(query == null || query.length() == 0) {
                //Start with cleared tables.
                DbHelper.clearTable(dbCur, META_TABLE);
                DbHelper.clearTable(dbCur, DATA_TABLE);
                DbHelper.clearTable(dbCur, NAMESPACE_TABLE);

                //1. Write out the meta table first - creating it as needed based on the
                //   attributes of the first prop in the vector.
                PropertyBag props = (PropertyBag)itemsToSave.elementAt(0);
                writeMeta(dbCur, props);

                //2. Write out the items in the vector at index 1 onwards.
                //   Create the items table as needed.
                writeItems(dbCur, itemsToSave, null);
            }
            else {

                DbHelper.clearTable(dbCur, query);
                writeItems(dbCur, itemsToSave, query);
            }
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }
        catch(ClassNotFoundException cnf) {
           throw new RSBException(NS, "Cannot find the sqlite jdbc driver");
        }
        finally {
            DbHelper.close(dbCur);
        }
    }

    /**
     * Adds one namespace to props for each namespace row whose type column equals type ("meta" or
     * "item"). A row lacking the prefix or xnamespace column passes null for that part.
     */
    private static void readNamespace(DbCursor dbc, PropertyBag props, String type) throws RSBException
    {
        try {
            //Read the namespace table into memory.
            String sqlQuery = DbHelper.selectQuery(NAMESPACE_TABLE, TYPE_COLUMN + "= '" + type + "'");
            dbc.prepare(sqlQuery);
            dbc.executeQuery();
            while(dbc.next()) {
                String prefix = null, ns = null;
                int numCols =  dbc.columnCount();
                for(int i = 0; i < numCols; ++i) {
                    String colName = dbc.columnName(i);
                    if(colName.equals(PREFIX_COLUMN)) {
                        prefix = dbc.getString(i);
                    }
                    else if(colName.equals(XNAMESPACE_COLUMN)) {
                        ns = dbc.getString(i);
                    }
                }
                props.addNamespace(prefix, ns);
            }//while more rows
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }
    }//readNamespace.

    /**
     * Each row becomes a new item whose attributes are the row's non-null columns; the table is
     * query when given, else the data table.
     */
    private static void readItems(DbCursor dbc, RequestContext reqCtx, String query) throws RSBException
    {
        try {
            boolean firstLine = true;
            String tableName = query != null && query.length() > 0 ?  query : DATA_TABLE;
            // Item namespaces are stored once, not per row, so only the first item read
            // receives them. They are read before the rows, as the cursor runs one query at a time.
            PropertyBag firstProps = reqCtx.newItem();
            if(DbHelper.tableExists(dbc, NAMESPACE_TABLE)) {
                readNamespace(dbc, firstProps, ITEM_TAG);
            }
            String sqlQuery = DbHelper.selectQuery(tableName, null);
            dbc.prepare(sqlQuery);
            dbc.executeQuery();
            while(dbc.next()) {
                PropertyBag props = firstLine ? firstProps : reqCtx.newItem(); 
                firstLine = false;

                int numCols = dbc.columnCount();
                for(int i = 0; i < numCols; ++i) {
                    String val = dbc.getString(i);
                    // Null columns are skipped, so the item gets no attribute rather than an empty
                    // one.
                    if(val != null) {
                        props.setAttribute(dbc.columnName(i), val);
                    }
                }//for each column.
                reqCtx.addItem(props);

                // A failing setFilter is ignored so one item cannot stop the remaining rows from
                // loading.
                try { props.setFilter("*"); } catch(RSBException rex) { }
            }//while more rows
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }        
    }//readItems.

    /**
     * Copies the meta row's non-null columns into the request's meta bag, after the meta
     * namespaces.
     */
    private static void readMeta(DbCursor dbc, RequestContext reqCtx) throws RSBException
    {
        PropertyBag props = reqCtx.getMeta();
        try {
            //Read the namespace into memory.
            if(DbHelper.tableExists(dbc, NAMESPACE_TABLE)) {
                readNamespace(dbc, props, META_NAME);
            }

            //Read the meta row into memory.
            String sqlQuery = DbHelper.selectQuery(META_TABLE, null);
            dbc.prepare(sqlQuery);
            dbc.executeQuery();
            int numCols = dbc.next() ? dbc.columnCount() : 0;
            for(int i = 0; i < numCols; ++i) {
                String val = dbc.getString(i);
                if(val != null) {
                    props.setAttribute(dbc.columnName(i), val);
                }
            }//for each column.
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }        
    }//readMeta.

    /**
     * Writes one (type, prefix, namespace) row per namespace in props, creating the namespace
     * table if it is missing.
     */
    private static void writeNamespace(DbCursor dbc, PropertyBag props, String type)
        throws RSBException
    {
        Vector columns = defaultNamespaceColumns();
        if(columns != null && columns.size() > 0) {
            try {
                 if(!DbHelper.tableExists(dbc, NAMESPACE_TABLE)) {
                     DbHelper.createTable(dbc, columns, NAMESPACE_TABLE);
                 }

                 //Write out the namespace table.
                 String sqlInsert = DbHelper.insertQuery(NAMESPACE_TABLE, columns);
                 dbc.prepare(sqlInsert);
                 Hashtable namespaces = props.getNamespaces();
                 for(Enumeration keys = namespaces.keys(); keys.hasMoreElements(); ) {
                     String key = (String)keys.nextElement();
                     String val = (String)namespaces.get(key);

                     // Bind order must match defaultNamespaceColumns: type, prefix, xnamespace.
                     dbc.bind(type);  //Column 1
                     dbc.bind(key);   //Column 2
                     dbc.bind(val);   //Column 3
                     dbc.executeUpdate();
                 }
            }
            catch(SQLException sex) {
               throw new RSBException(NS, "Cannot open the database connection.");
            }
        }//columns
    }//writeNamespace.

    /**
     * The column set comes from the first item (index 1) only; later items are bound against the
     * same columns. Fewer than two entries, or a first item with no attributes, writes nothing.
     */
    private static void writeItems(DbCursor dbc, Vector itemsToSave, String query)
        throws RSBException
    {
        String tableName = (query != null && query.length() != 0) ? query : DATA_TABLE;
        if(itemsToSave == null || itemsToSave.size() < 2) {
            return;
        }

        //Get the attribute names for the table.
        PropertyBag props = (PropertyBag)itemsToSave.elementAt(1);
        Vector columns = attributeNames(props);
        if(columns == null || columns.size() <= 0) {
            return;
        }

        try {
            //Create the items table and save the namespace.
             DbHelper.createTable(dbc, columns, tableName);

             // Namespaces are saved only when writing the default data table.
             if(query == null || query.length() == 0) {
                 writeNamespace(dbc, props, ITEM_TAG);
             }

            //Generate the single insert statement used for all the rows.
            String insertStr = DbHelper.insertQuery(tableName, columns);
            // One prepared insert serves every row; writeRows binds each item's values in column
            // order before executeUpdate.
            dbc.prepare(insertStr);

            //Write out the items to the data table.
            for(int i = 1; i < itemsToSave.size(); ++i) {
                props = (PropertyBag)itemsToSave.elementAt(i);
                writeRows(dbc,  props,  columns);
                dbc.executeUpdate();
            }
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }
    }//writeItems.

    /**
     * A bag with no attributes writes nothing, not even the cached date.
     */
    private static void writeMeta(DbCursor dbc,  PropertyBag props) throws RSBException
    {
        Vector columns = attributeNames(props);
        if(columns == null || columns.size() <= 0) {
            return;
        }

        //Add the cached_date meta attribute.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'");
        // Day name, day, month name, year and 24-hour time, always in GMT whatever the server's
        // zone.
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        props.setAttribute("rsb:cached_date", gmtFormat.format(new Date()));
        try {
             //Create the meta table if needed.
             Vector metaNames = attributeNames(props);
             DbHelper.createTable(dbc, metaNames, META_TABLE);

             writeNamespace(dbc, props, META_NAME);

             //Write out the prop to the meta table.
             String sqlInsert = DbHelper.insertQuery(META_TABLE, metaNames);
             dbc.prepare(sqlInsert);

             writeRows(dbc, props, metaNames);
             dbc.executeUpdate();
        }
        catch(SQLException sex) {
           throw new RSBException(NS, "Cannot open the database connection.");
        }        
    }//writeMeta.

    /**
     * This order fixes the bind order used in writeNamespace.
     */
    private static Vector defaultNamespaceColumns() {
        Vector cols = new Vector();
        cols.add(TYPE_COLUMN);
        cols.add(PREFIX_COLUMN);
        cols.add(XNAMESPACE_COLUMN);
        return cols;
    }//defaultNamespaceColumns.

    /**
     * Get the names of the entries in the prop. Also expands
     * the multi-values into names where each value in the
     * multi-valued gets a name of its own - 'name#1', 'name#2' etc.
     */
    public static Vector attributeNames(PropertyBag props) {
        return attributeNamesExpanded(props, true);
    }

    /**
     * With expand, a name with n > 1 values is replaced in place by name#1 .. name#n, e.g. [a, b
     * (3 values), c] gives [a, b#1, b#2, b#3, c]. A name whose value count throws is left as is;
     * with expand false the names come back unchanged.
     */
    public static Vector attributeNamesExpanded(PropertyBag props, boolean expand) {
        Vector properties = props.getNames(null);
        for(int x = 0;x < properties.size() && expand; ++x) {
            try {
                String ps = (String)properties.get(x);
                int numValues = props.valueCount(ps);
                if(numValues > 1) {
                    properties.removeElementAt(x);

                    //Insert name#1 .. name#n in place of the name, moving x
                    //past each inserted entry.
                    for(int i = 1; i <= numValues; ++i, ++x) {
                        properties.insertElementAt(ps + "#" + i, x);
                    }
                    // E.g. b at x=1 with 3 values leaves x=4; this makes it 3, and the loop's ++x
                    // lands on c at 4.
                    --x; //Compensate for the loop's own increment.
                }//numValues > 1
            }
            catch(Exception ex) {
            }
        }//for
        return properties;
    }//attributeNamesExpanded

    public static void writeRows(DbCursor dbc, PropertyBag props, Vector attNames) throws RSBException
    {
        writeRowsDelimited(dbc, props, attNames, ",");
    }//writeRows.

    /**
     * Binds exactly one value per name, in order, so attNames must match the prepared insert's
     * columns. Several values are joined into one string, e.g. x, y, z with "," give "x,y,z";
     * getValueAt indexes start at 1.
     */
    public static void writeRowsDelimited(DbCursor dbc, PropertyBag props, Vector attNames, String delimiter) throws RSBException
    {
        for(int i = 0; i < attNames.size(); ++i)
        {
           String attName = (String)attNames.elementAt(i);
           int numValues = props.valueCount(attName);
           String value = "";
           if(numValues <= 1) {
               value = props.getValue(attName);
           }
           else {
               for(int j = 0; j < numValues; ++j) {
                   if(j > 0) {
                       value += delimiter;
                   }
                   value += props.getValueAt(attName, j+1);
               }//for each value.
           }
           dbc.bind(value);   //Column (1 +i)
        }//for each property name.
    }//writeRowsDelimited.
}//class CacheDb.
