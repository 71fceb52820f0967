package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.format.TimestampFormat;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * OOP class for representing MySQL structure of data_source table.
 */
public class DataSource extends AuditableRecords {

    /**
     * Every method below catches its own exceptions and logs them instead of throwing. Callers see
     * failure only as a null, false or empty return value, never as an exception.
     */
    static Logger logger = LogManager.getLogger(DataSource.class.getName());

    // static fields
    public static final String TABLE_NAME = "data_source";
    // data source type
    public static final String TYPE_FILE = "FILE";
    /**
     * The type and subtype values are compared by exact string in getSelectedRecords. Only TYPE_DB
     * with SUBTYPE_MYSQL returns records there.
     */
    public static final String TYPE_DB = "DB";
    // data source subtype
    public static final String SUBTYPE_EXCEL = "EXCEL";
    public static final String SUBTYPE_CSV = "CSV";
    public static final String SUBTYPE_MYSQL = "MYSQL";
    // MySQL default values
    public static final String DEFAULT_STATUS = "A";
    // MySQL default primary key
    public static final String DEFAULT_PRIMARY_KEY = "id";
    // MySQL column names
    public static final String PROJECT_ID = "projectId";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String PHASE_TYPE = "phaseType";
    public static final String TYPE = "type";
    public static final String SUB_TYPE = "subType";
    public static final String DB_HOST = "dbHost";
    public static final String DB_PORT = "dbPort";
    public static final String DB_USERNAME = "dbUsername";
    public static final String DB_PASSWORD = "dbPassword";
    public static final String DB_SALT = "dbSalt";
    public static final String DB_NAME = "dbName";
    public static final String DB_TABLE_NAME = "dbTableName";
    public static final String FILE = "file";

    // non-static fields
    private String id;
    private String projectId;
    private String name;
    private String description;
    private String status;
    private String phaseType;
    private String type;
    private String subType;
    private String dbHost;
    private String dbPort;
    private String dbUsername;
    private String dbPassword;
    private String dbSalt;
    private String dbName;
    private String dbTableName;
    private byte[] file;

    // getters and setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhaseType() {
        return phaseType;
    }

    public void setPhaseType(String phaseType) {
        this.phaseType = phaseType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getDbHost() {
        return dbHost;
    }

    public void setDbHost(String dbHost) {
        this.dbHost = dbHost;
    }

    public String getDbPort() {
        return dbPort;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public String getDbSalt() {
        return dbSalt;
    }

    public void setDbSalt(String dbSalt) {
        this.dbSalt = dbSalt;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbTableName() {
        return dbTableName;
    }

    public void setDbTableName(String dbTableName) {
        this.dbTableName = dbTableName;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    // static methods
    /**
     * Returns all data source records in DataSource object from data_source table.
     *
     * @param connection data base connection
     * @return list of all data source records in DataSource object
     */
    public static List<DataSource> selectAllObjects(Connection connection) {

        List<DataSource> results = null;

        try {

            // The list is created before any query runs. A failed select therefore returns an
            // empty list, and null only if creation itself fails.
            results = new ArrayList<>();

            // get all data source records in data_source table in list of maps
            List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, connection);
            for (Map<String, Object> map : maps) {
                results.add(convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Returns the data source record information mapped in DataSource object from data_source
     * table by condition.
     *
     * @param key        condition key
     * @param value      condition value
     * @param connection data base connection
     * @return data source record information in DataSource object
     */
    public static DataSource selectObjectByCondition(String key, Object value, Connection connection) {

        DataSource result = null;

        try {
            // build hash map as condition
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(key, value);

            // get single data source record from data_source table in a list of maps by condition
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            // Only the first matching row is used, and any further matches are ignored. Returns
            // null when nothing matches or the query fails.
            if (maps.size() > 0)
                result = convertMapToObject(maps.get(0));

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Returns the data source records mapped in DataSource objects from data_source table by
     * condition.
     *
     * @param key        condition key
     * @param value      condition value
     * @param connection data base connection
     * @return data source record information in DataSource objects
     */
    public static List<DataSource> selectObjectsByCondition(String key, Object value, Connection connection) {

        // Starts as an empty list, so no match and a failed query both return an empty list rather
        // than null.
        List<DataSource> results = new ArrayList<>();

        try {

            // build hash map as condition
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(key, value);

            // get all data source records from data_source table with the condition
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            for (Map<String, Object> map : maps) {
                results.add(convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Returns the data source record information mapped in DataSource object from data_source
     * table by condition.
     *
     * @param conditions condition key is column name and condition value is selection value
     * @param connection data base connection
     * @return data source record information in DataSource object
     */
    public static DataSource selectObjectByCondition(Map<String, Object> conditions, Connection connection) {

        DataSource result = null;

        try {

            // get single data source record from data_source table in a list of maps by condition
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            // The conditions map is passed unchanged, so every entry becomes a selection condition
            // and all of them must hold for a row to match. Only the first row is used.
            if (maps.size() > 0)
                result = convertMapToObject(maps.get(0));

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Returns the data source records mapped in DataSource objects from data_source table by
     * condition.
     *
     * @param conditions condition key is column name and condition value is selection value
     * @param connection data base connection
     * @return data source record information in DataSource objects
     */
    public static List<DataSource> selectObjectsByCondition(Map<String, Object> conditions, Connection connection) {

        // An empty list is returned both when nothing matches and when the query fails.
        List<DataSource> results = new ArrayList<>();

        try {

            // get all data source records from data_source table with the condition
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            for (Map<String, Object> map : maps) {
                results.add(convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Inserts a single data source record to data_source table by inserting a data source model
     * which is represented in DataSource object.
     *
     * @param object     a single DataSource object wants to insert to data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean insertObject(DataSource object, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();

            // build map as row
            Map<String, Object> map = convertObjectToMap(object);

            // remove primary key to enable insert statement
            map.remove(DEFAULT_PRIMARY_KEY);
            // The caller's object keeps its id unchanged. The id in the log line below is the one
            // passed in, not a value generated by the insert.
            maps.add(map);

            // insert one record into data_source table
            result = MySQL.insertRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result)
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully inserted.");
        else
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully inserted.");

        return result;
    }

    /**
     * Inserts multiple data source records to data_source table by inserting list of data source
     * model which are represented in DataSource objects.
     *
     * @param objects    list of DataSource objects wants to insert to data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean insertObjects(List<DataSource> objects, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();
            // build map as row
            for (DataSource object : objects) {
                Map<String, Object> map = convertObjectToMap(object);
                // remove primary key to enable insert statement
                map.remove(DEFAULT_PRIMARY_KEY);
                // All rows go to a single insertRows call, so the batch succeeds or fails as one
                // result. Which rows were stored on failure is not reported.
                maps.add(map);
            }

            // insert records into data_source table
            result = MySQL.insertRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        // The log reports the number of objects passed in, not the number of rows actually
        // written.
        if (result)
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully inserted.");
        else
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully inserted.");

        return result;
    }

    /**
     * Updates a single data source record to data_source table by updating a data source model
     * which is represented in DataSource object.
     *
     * @param object     a single DataSource object wants to update to data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean updateObject(DataSource object, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();
            // build map as row
            Map<String, Object> map = convertObjectToMap(object);
            // remove created user id and created timestamp so they are not updated
            map.remove("createdUserId");
            // Every other column, including the last-updated audit fields, is written as held in
            // the object. Callers must set those fields before calling, or nulls are written.
            map.remove("createdTimestamp");
            // The id stays in the map. Identifying the row to update is left to MySQL.updateRows.
            maps.add(map);

            // update one record into data_source table
            result = MySQL.updateRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Updates multiple data source records to data_source table by updating list of data source
     * model which are represented in DataSource objects.
     *
     * @param objects    list of DataSource objects wants to update to data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean updateObjects(List<DataSource> objects, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();
            // build map as row
            for (DataSource object : objects) {
                Map<String, Object> map = convertObjectToMap(object);
                // remove created user id and created timestamp so they are not updated
                map.remove("createdUserId");
                // Same rule as the single update: created fields are never overwritten, and all
                // other fields are written as they stand.
                map.remove("createdTimestamp");
                maps.add(map);
            }

            // update records into data_source table
            result = MySQL.updateRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Deletes a single data source record from data_source table by a data source model which is
     * represented in DataSource object.
     *
     * @param object     a single DataSource object wants to delete from data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean deleteObject(DataSource object, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();
            // build map as row
            Map<String, Object> map = convertObjectToMap(object);
            // The whole row goes to deleteRows, null fields included. How a row is matched for
            // deletion is decided there.
            maps.add(map);

            // delete one record from data_source table
            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Deletes multiple data source records from data_source table by list of data source model
     * which are represented in DataSource objects.
     *
     * @param objects    list of DataSource objects wants to delete from data_source table
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean deleteObjects(List<DataSource> objects, Connection connection) {

        Boolean result = false;

        try {

            // build list of map as rows
            List<Map<String, Object>> maps = new ArrayList<>();
            // build map as row
            for (DataSource object : objects) {
                Map<String, Object> map = convertObjectToMap(object);
                // One map per object, each carrying every column, in the same form as
                // deleteObject.
                maps.add(map);
            }

            // delete records from data_source table
            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Deletes some data source records in data_source table by condition.
     *
     * @param conditions condition key is column name and condition value is selection value
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean deleteObjectsByCondition(Map<String, Object> conditions, Connection connection) {

        Boolean result = false;

        try {

            // reuse delete records by conditions function by building list of one condition
            List<Map<String, Object>> maps = new ArrayList<>();
            // The caller's map is added as is, not copied, and is treated as a single row-shaped
            // condition. All its entries are combined into one condition.
            maps.add(conditions);

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Deletes some data source records in data_source table by condition.
     *
     * @param key        condition key
     * @param value      condition value
     * @param connection data base connection
     * @return confirmation boolean value
     */
    public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection) {

        Boolean result = false;

        try {

            // reuse delete records by conditions function by building list of one condition
            List<Map<String, Object>> maps = new ArrayList<>();

            // build hash map as condition
            Map<String, Object> conditions = new HashMap<>();
            // A single key-value pair becomes a one-entry condition, so this deletes every row
            // where that one column equals value.
            conditions.put(key, value);
            maps.add(conditions);

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    // non-static methods
    /**
     * Gets the records of the mapped columns of the data source model; only MySQL data sources
     * return records, otherwise null is returned.
     *
     * @param connection data base connection
     * @return selected records, or null
     */
    public List<Map<String, Object>> getSelectedRecords(Connection connection) {

        List<Map<String, Object>> results = null;

        try {
            // A switch on a null String throws NullPointerException. A record with no type or
            // subType is therefore logged and returns null, the same as an unsupported type.
            switch (this.type) {
                // FILE sources, Excel and CSV alike, select nothing and fall through to return
                // null.
                case DataSource.TYPE_FILE:
                    switch (this.subType) {
                        case DataSource.SUBTYPE_EXCEL:
                            break;
                        case DataSource.SUBTYPE_CSV:
                            break;
                        default:
                            break;
                    }
                    break;
                case DataSource.TYPE_DB:
                    switch (this.subType) {
                        case DataSource.SUBTYPE_MYSQL:
                            // The column list and its order come from the IO mappings. A data
                            // source with no mappings passes an empty array, and what that selects
                            // is left to selectSelectedColumns.
                            List<DataSourceIOMapping> ioMappings = DataSourceIOMapping.getAllMappings(this, connection);
                            String[] columnNames = new String[ioMappings.size()];
                            for (int i = 0; i < ioMappings.size(); i++)
                                columnNames[i] = ioMappings.get(i).getKey();
                            // The mappings are read through the caller's connection, the source
                            // table through a connection built from this record's db fields, as in
                            // getColumnNames.
                            Connection dataSourceConnection = MySQL.openConnection(this);
                            results = MySQL.selectSelectedColumns(this.getDbTableName(), columnNames, dataSourceConnection);
                            MySQL.closeConnection(dataSourceConnection);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;

    }

    /**
     * Gets all column names of the data source table from its MySQL data base.
     *
     * @return list of column names
     */
    public List<String> getColumnNames() {

        List<String> result = null;

        try {

            // Opens a separate connection from this record's own dbHost, dbPort and credential
            // fields, so the column list comes from the source database itself. The connection is
            // closed again before returning.
            Connection dataSourceConnection = MySQL.openConnection(this);
            result = MySQL.selectColumnNames(dbTableName, dataSourceConnection);
            MySQL.closeConnection(dataSourceConnection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    // private static methods
    /**
     * Converts SQL select statement result in Map<String, Object> to DataSource object.
     *
     * @param map contains data source information which is selected from data base as a single
     *            row.
     * @return a DataSource object mapped from data_source table.
     */
    private static DataSource convertMapToObject(Map<String, Object> map) {

        DataSource result = null;

        try {
            result = new DataSource();
            // toString() accepts a numeric or string id column. A null id or projectId throws
            // here. That is caught below, and the object comes back with only the fields set
            // before the failure, not null.
            result.setId(map.get(DEFAULT_PRIMARY_KEY).toString());
            result.setProjectId(map.get(PROJECT_ID).toString());
            result.setName((String) map.get(NAME));
            result.setDescription((String) map.get(DESCRIPTION));
            result.setStatus((String) map.get(STATUS));
            result.setPhaseType((String) map.get(PHASE_TYPE));
            result.setType((String) map.get(TYPE));
            result.setSubType((String) map.get(SUB_TYPE));
            result.setDbHost((String) map.get(DB_HOST));
            // dbPort is cast to String, like the other text columns. A row whose value is of
            // another type makes the cast throw, and the object stops filling at this field.
            result.setDbPort((String) map.get(DB_PORT));
            result.setDbUsername((String) map.get(DB_USERNAME));
            result.setDbPassword((String) map.get(DB_PASSWORD));
            result.setDbSalt((String) map.get(DB_SALT));
            result.setDbName((String) map.get(DB_NAME));
            result.setDbTableName((String) map.get(DB_TABLE_NAME));
            result.setFile((byte[]) map.get(FILE));
            result.setCreatedUserId((String) map.get("createdUserId"));
            // Both audit timestamps go through tsChecker rather than a cast, so whatever type the
            // driver returns for these columns is handled in one place.
            result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
            result.setLastUpdatedUserId((String) map.get("lastUpdatedUserId"));
            result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    /**
     * Converts DataSource object to Map<String, Object> keyed by data_source column names.
     *
     * @param object contains data source information.
     * @return a map represents a single row of data_source table.
     */
    private static Map<String, Object> convertObjectToMap(DataSource object) {

        Map<String, Object> result = null;

        try {
            result = new HashMap<>();
            // Keys must match the data_source column names exactly, since the map is passed
            // straight to MySQL as a row. Null fields are kept as entries with null values rather
            // than left out.
            result.put(DEFAULT_PRIMARY_KEY, object.getId());
            result.put(PROJECT_ID, object.getProjectId());
            result.put(NAME, object.getName());
            result.put(DESCRIPTION, object.getDescription());
            result.put(STATUS, object.getStatus());
            result.put(PHASE_TYPE, object.getPhaseType());
            result.put(TYPE, object.getType());
            result.put(SUB_TYPE, object.getSubType());
            result.put(DB_HOST, object.getDbHost());
            result.put(DB_PORT, object.getDbPort());
            result.put(DB_USERNAME, object.getDbUsername());
            result.put(DB_PASSWORD, object.getDbPassword());
            result.put(DB_SALT, object.getDbSalt());
            result.put(DB_NAME, object.getDbName());
            result.put(DB_TABLE_NAME, object.getDbTableName());
            result.put(FILE, object.getFile());
            // The audit columns use literal names because they belong to the audit fields rather
            // than to this class's constants. The same strings are removed by name in the update
            // methods.
            result.put("createdUserId", object.getCreatedUserId());
            result.put("createdTimestamp", object.getCreatedTimestamp());
            result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
            result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }
}
