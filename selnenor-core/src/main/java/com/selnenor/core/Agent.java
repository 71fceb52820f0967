/*
 * Maps rows of the agent table to Agent objects and back, through static select, insert, update
 * and delete methods that all take a caller-supplied Connection. Each method turns objects into
 * column maps with convertObjectToMap, or column maps into objects with convertMapToObject, and
 * hands those maps to the MySQL helpers. Every public method catches any exception, logs its stack
 * trace and returns a default: an empty list, null or false. Inserts drop the id column and then
 * look the new id up again by five written values, so the object must keep those values until the
 * insert returns.
 */
package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.format.TimestampFormat;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance holds one row of the agent table; the tracking fields (created and last-updated
 * user and timestamp) come from AuditableRecords, whose getters and setters both converters rely
 * on.
 */
public class Agent extends AuditableRecords {

    /**
     * Shared by every static method: caught exceptions go to error level as the full stack-trace
     * text from Log.getAllStackTraces, and the outcome of each write goes to debug.
     */
    static Logger logger = LogManager.getLogger(Agent.class.getName());

    /**
     * DATABASE REFERENCE
     */

    // Tables
    public final static String TABLE_NAME = "agent";

    // Default Values
    public static final String DEFAULT_STATUS = "A";
    /**
     * Removed from the map before each insert so the row gets its id from the table, and read by
     * convertMapToObject with no null check, so a row without it converts to null.
     */
    public static final String DEFAULT_PRIMARY_KEY = "id";

    // Columns Names
    public static final String PROJECT_ID = "projectId";
    /**
     * These names are the map keys used both when reading rows and when building them, so changing
     * one changes the column in both directions; PROJECT_ID, NAME, TYPE and SUB_TYPE, together
     * with createdUserId, also form the lookup that finds an inserted row's id.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String SUB_TYPE = "subType";
    public static final String SERVER_ID = "serverId";
    public static final String CONNECTION_ID = "connectionId";
    public static final String MACHINE_ID = "machineId";
    public static final String MACHINE_NAME = "machineName";
    public static final String MACHINE_LOCATION = "machineLocation";
    /**
     * When their column is null, the three event counters are read as 0 and the three timestamps
     * as the current time.
     */
    public static final String INCOMING_EVENT = "incomingEvent";
    public static final String INCOMING_TIMESTAMP = "incomingTimestamp";
    public static final String PROCESSED_EVENT = "processedEvent";
    public static final String PROCESSED_EVENT_INTERVAL = "processedEventInterval";
    public static final String PROCESSED_TIMESTAMP = "processedTimestamp";
    public static final String OUTGOING_EVENT = "outgoingEvent";
    public static final String OUTGOING_TIMESTAMP = "outgoingTimestamp";



    /**
     * Java Object Reference
     */

    // Primary Key
    private String id;

    // Reference Column
    private String projectId;

    // Business Keys
    private String name;
    /**
     * Read as "" when the column is null; only id, projectId, status, type and subType have no
     * such default and must be present for a row to convert.
     */
    private String description;
    private String status;
    private String type;
    private String subType;
    private String serverId;
    private String connectionId;
    private String machineId;
    private String machineName;
    private String machineLocation;
    /**
     * Filled by a cast to Integer on read, so the column value must already be an Integer in the
     * row map.
     */
    private Integer incomingEvent;
    private Timestamp incomingTimestamp;
    private Integer processedEvent;
    private Integer processedEventInterval;
    private Timestamp processedTimestamp;
    private Integer outgoingEvent;
    private Timestamp outgoingTimestamp;


    // Setters & Getters
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getConnectionId() { return connectionId; }
    public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
    public String getMachineId() { return machineId; }
    public void setMachineId(String machineId) { this.machineId = machineId; }
    public String getMachineName() { return machineName; }
    public void setMachineName(String machineName) { this.machineName = machineName; }
    public String getMachineLocation() { return machineLocation; }
    public void setMachineLocation(String machineLocation) { this.machineLocation = machineLocation; }
    public Integer getIncomingEvent() { return incomingEvent; }
    public void setIncomingEvent(Integer incomingEvent) { this.incomingEvent = incomingEvent; }
    public Timestamp getIncomingTimestamp() { return incomingTimestamp; }
    public void setIncomingTimestamp(Timestamp incomingTimestamp) { this.incomingTimestamp = incomingTimestamp; }
    public Integer getProcessedEvent() { return processedEvent; }
    public void setProcessedEvent(Integer processedEvent) { this.processedEvent = processedEvent; }
    public Integer getProcessedEventInterval() { return processedEventInterval; }
    public void setProcessedEventInterval(Integer processedEventInterval) { this.processedEventInterval = processedEventInterval; }
    public Timestamp getProcessedTimestamp() { return processedTimestamp; }
    public void setProcessedTimestamp(Timestamp processedTimestamp) { this.processedTimestamp = processedTimestamp; }
    public Integer getOutgoingEvent() { return outgoingEvent; }
    public void setOutgoingEvent(Integer outgoingEvent) { this.outgoingEvent = outgoingEvent; }
    public Timestamp getOutgoingTimestamp() { return outgoingTimestamp; }
    public void setOutgoingTimestamp(Timestamp outgoingTimestamp) { this.outgoingTimestamp = outgoingTimestamp; }




    /**
     * CRUD Methods
     */

    /* Select Methods */
    public static List<Agent> selectAllObjects(Connection connection) {

        // The list starts empty and is returned even when the query throws, so the result is never
        // null, but an empty list can mean either no rows or a logged failure.
        List<Agent> results = new ArrayList<Agent>();

        try {

            List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, connection);

            for (Map<String, Object> map : maps) {
                // convertMapToObject returns null for a row it cannot convert, and that null is
                // added to the list as an element.
                results.add(Agent.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    public static Agent selectObjectByCondition(String key, Object value, Connection connection) {

        // Stays null both when no row matches and when the query throws; the return value alone
        // cannot tell the two apart.
        Agent result = null;

        try {

            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);

            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);

            // Only the first row of the result is converted and any further matches are ignored,
            // in whatever order selectAllColumnsByConditions returns them.
            if (maps.size() > 0) {
                result = Agent.convertMapToObject(maps.get(0));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    public static List<Agent> selectObjectsByCondition(String key, Object value, Connection connection) {

        // Same single-column query as the overload above, but every matching row is converted.
        List<Agent> results = new ArrayList<Agent>();

        try {

            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);

            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);

            for (Map<String, Object> map : maps) {
                results.add(Agent.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /**
     * Takes a ready condition map, so several columns can be matched together; the map is passed
     * through unchanged and only the first returned row becomes the result.
     */
    public static Agent selectObjectByCondition(Map<String, Object> conditions, Connection connection) {

        Agent result = null;

        try {

            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);

            if (maps.size() > 0) {
                result = Agent.convertMapToObject(maps.get(0));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

    public static List<Agent> selectObjectsByCondition(Map<String, Object> conditions, Connection connection) {

        List<Agent> results = new ArrayList<Agent>();

        try {

            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);

            for (Map<String, Object> map : maps) {
                results.add(Agent.convertMapToObject(map));
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return results;
    }

    /* Insert Methods */
    public static Boolean insertObject(final Agent object, Connection connection) {

        // Stays false unless insertRows returns true, and the id lookup below runs only after that
        // reported success.
        Boolean result = false;

        try {

            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            Map<String, Object> map = convertObjectToMap(object);
            // The object's own id is left out of the insert; on success it is overwritten below
            // with the id the table assigned.
            map.remove(DEFAULT_PRIMARY_KEY);
            maps.add(map);

            result = MySQL.insertRows(TABLE_NAME, maps, connection);

            if(result) {
                // insertRows does not hand back the id, so it is looked up by the five values just
                // written; projectId, name, type, subType and createdUserId must not change
                // between the insert and this call.
                String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String, Object>() {{
                    put(PROJECT_ID, object.getProjectId());
                    put(NAME, object.getName());
                    put(TYPE, object.getType());
                    put(SUB_TYPE, object.getSubType());
                    put("createdUserId", object.getCreatedUserId());
                }}, connection);
                // Only after a successful insert does the object get its new id; on failure it
                // keeps its previous id, which is then what the debug line prints.
                object.setId(lastInsertedId);
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully inserted.");
        } else {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully inserted.");
        }

        return result;
    }

    public static Boolean insertObjects(List<Agent> objects, Connection connection) {

        Boolean result = false;

        try {

            // All objects go to one insertRows call in list order, each without its id column.
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            for (final Agent object : objects) {

                Map<String, Object> map = convertObjectToMap(object);
                map.remove(DEFAULT_PRIMARY_KEY);
                maps.add(map);

            }

            result = MySQL.insertRows(TABLE_NAME, maps, connection);

            // Objects equal in the five lookup fields hold ascending ids in batch order, so they are
            // read back from the last object, each skipping the ids of the equal ones after it.
            Map<Map<String, Object>, Integer> laterEqualObjects = new HashMap<Map<String, Object>, Integer>();
            // Example: objects at indexes 0, 1 and 2 share the five lookup values. At i=2 merge
            // stores 1 and passes skip 0, at i=1 it stores 2 and passes 1, and at i=0 it stores 3
            // and passes 2, so index 2 takes the newest id and index 0 the oldest.
            for (int i = objects.size() - 1; i >= 0; i--) {
                final Agent object = objects.get(i);

                // Checked for each object, so after a failed insert the loop still runs but
                // performs no lookups and changes no id.
                if(result) {
                    // Maps with equal entries are equal keys in laterEqualObjects even though each
                    // is an anonymous HashMap subclass, because map equality and hash codes come
                    // from the entries; null values, such as an unset subType, also compare equal.
                    Map<String, Object> conditions = new HashMap<String, Object>() {
                        {
                            put(PROJECT_ID, object.getProjectId());
                            put(NAME, object.getName());
                            put(TYPE, object.getType());
                            put(SUB_TYPE, object.getSubType());
                            put("createdUserId", object.getCreatedUserId());
                        }
                    };
                    // merge returns the count after adding 1, so subtracting 1 gives the number of
                    // equal objects later in the list that already took their ids.
                    String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, conditions,
                            laterEqualObjects.merge(conditions, 1, Integer::sum) - 1, connection);
                    object.setId(lastInsertedId);

                }

            }


        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully inserted.");
        } else {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully inserted.");
        }

        return result;
    }

    /* Update Methods */
    public static Boolean updateObject(Agent object, Connection connection) {

        Boolean result = false;

        try {

            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            Map<String, Object> map = convertObjectToMap(object);
            // The two creation columns are dropped so they are not sent with the update; the id
            // and every other field stay in the map, including nulls from fields never set.
            map.remove("createdUserId");
            map.remove("createdTimestamp");
            maps.add(map);

            result = MySQL.updateRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully updated.");
        } else {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully updated.");
        }

        return result;
    }

    public static Boolean updateObjects(List<Agent> objects, Connection connection) {

        Boolean result = false;

        try {

            // One map per object, each keeping its id and losing only the two creation columns,
            // all sent in a single updateRows call.
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            for (Agent object : objects) {

                Map<String, Object> map = convertObjectToMap(object);
                map.remove("createdUserId");
                map.remove("createdTimestamp");
                maps.add(map);

            }

            result = MySQL.updateRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully updated.");
        } else {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully updated.");
        }

        return result;
    }

    public static Boolean updateObjectByCondition(String key, Object value, Agent object, Connection connection) {

        Boolean result = false;

        try {

            Map<String, Object> map = convertObjectToMap(object);
            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);

            // The condition column is taken out of the values, so rows are matched on it without
            // it being written; with key "id" the id is left out, and removing a key the map does
            // not hold changes nothing.
            map.remove(key);
            map.remove("createdUserId");
            map.remove("createdTimestamp");

            result = MySQL.updateRowByConditions(TABLE_NAME, conditions, map, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            // Prints the object's id, which is not necessarily the matched row's id when the
            // condition is on another column.
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully updated.");
        } else {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully updated.");
        }

        return result;
    }

    public static Boolean updateObjectPropertyByCondition(String key, Object value, String propertyKey, Object propertyValue, Connection connection) {

        Boolean result = false;

        try {

            // Only the one property goes into the value map, so the tracking columns are not set
            // by this call, unlike the object-based updates.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(propertyKey, propertyValue);
            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);

            result = MySQL.updateRowByConditions(TABLE_NAME, conditions, map, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " propertyKey=" + propertyKey + " has been succesfully updated.");
        } else {
            logger.debug(TABLE_NAME + " propertyKey=" + propertyKey + " has been not succesfully updated.");
        }

        return result;
    }


    /* Delete Methods */
    public static Boolean deleteObject(Agent object, Connection connection) {

        Boolean result = false;

        try {

            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            // The full column map, with every field of the object including nulls, is handed to
            // deleteRows as the row to delete.
            Map<String, Object> map = convertObjectToMap(object);
            maps.add(map);

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully deleted.");
        } else {
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully deleted.");
        }

        return result;
    }

    public static Boolean deleteObjects(List<Agent> objects, Connection connection) {

        Boolean result = false;

        try {

            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

            // One full column map per object, all passed to a single deleteRows call.
            for (Agent object : objects) {
                Map<String, Object> map = convertObjectToMap(object);
                maps.add(map);
            }

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully deleted.");
        } else {
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully deleted.");
        }

        return result;
    }

    public static Boolean deleteObjectsByCondition(Map<String, Object> conditions, Connection connection) {

        Boolean result = false;

        try {

            // The caller's own condition map, not a copy, is passed where deleteObject passes a
            // full row map, so it goes through the same deleteRows path.
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            maps.add(conditions);

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " with conditions=" + conditions.toString() + " has been succesfully deleted.");
        } else {
            logger.debug(TABLE_NAME + " with conditions=" + conditions.toString() + " has been not succesfully deleted.");
        }

        return result;
    }

    public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection) {

        Boolean result = false;

        try {

            // Builds a one-entry condition map and follows the same deleteRows path as the map
            // overload above.
            List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
            Map<String, Object> conditions = new HashMap<String, Object>();
            conditions.put(key, value);
            maps.add(conditions);

            result = MySQL.deleteRows(TABLE_NAME, maps, connection);

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        if (result) {
            logger.debug(TABLE_NAME + " with condition=" + key + ":" + value + " has been succesfully deleted.");
        } else {
            logger.debug(TABLE_NAME + " with condition=" + key + ":" + value + " has been not succesfully deleted.");
        }

        return result;
    }


    /**
     * Format Utilities - Map | Object
     * Java Map Interface Reference
     */
    private static Agent convertMapToObject(Map<String, Object> map) {

        Agent result = null;

        try {

            result = new Agent();

            // Computed once, so every null timestamp column in one row gets the same value.
            Timestamp now = TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis()));

            // Primary Key
            result.setId(map.get(Agent.DEFAULT_PRIMARY_KEY).toString());

            // Reference Column
            result.setProjectId(map.get(Agent.PROJECT_ID).toString());

            // Business Keys
            result.setName(map.get(Agent.NAME) == null ? "" : map.get(Agent.NAME).toString());
            result.setDescription(map.get(Agent.DESCRIPTION) == null ? "" : map.get(Agent.DESCRIPTION).toString());
            // Like id and projectId above, status, type and subType call toString with no null
            // check, so a null in any of them throws, and the catch below turns the whole row into
            // null.
            result.setStatus(map.get(Agent.STATUS).toString());
            result.setType(map.get(Agent.TYPE).toString());
            result.setSubType(map.get(Agent.SUB_TYPE).toString());
            result.setServerId(map.get(Agent.SERVER_ID) == null ? "" : map.get(Agent.SERVER_ID).toString());
            result.setConnectionId(map.get(Agent.CONNECTION_ID) == null ? "" : map.get(Agent.CONNECTION_ID).toString());
            result.setMachineId(map.get(Agent.MACHINE_ID) == null ? "" : map.get(Agent.MACHINE_ID).toString());
            result.setMachineName(map.get(Agent.MACHINE_NAME) == null ? "" : map.get(Agent.MACHINE_NAME).toString());
            result.setMachineLocation(map.get(Agent.MACHINE_LOCATION) == null ? "" : map.get(Agent.MACHINE_LOCATION).toString());
            // A null event column becomes 0; a non-null value of any type other than Integer fails
            // the cast, and the row converts to null.
            result.setIncomingEvent(map.get(Agent.INCOMING_EVENT) == null ? 0 : (Integer) map.get(Agent.INCOMING_EVENT));
            result.setIncomingTimestamp(map.get(Agent.INCOMING_TIMESTAMP) == null ? now : TimestampFormat.tsChecker(map.get(Agent.INCOMING_TIMESTAMP)));
            result.setProcessedEvent(map.get(Agent.PROCESSED_EVENT) == null ? 0 : (Integer) map.get(Agent.PROCESSED_EVENT));
            result.setProcessedEventInterval(map.get(Agent.PROCESSED_EVENT_INTERVAL) == null ? 0 : (Integer) map.get(Agent.PROCESSED_EVENT_INTERVAL));
            result.setProcessedTimestamp(map.get(Agent.PROCESSED_TIMESTAMP) == null ? now : TimestampFormat.tsChecker(map.get(Agent.PROCESSED_TIMESTAMP)));
            result.setOutgoingEvent(map.get(Agent.OUTGOING_EVENT) == null ? 0 : (Integer) map.get(Agent.OUTGOING_EVENT));
            result.setOutgoingTimestamp(map.get(Agent.OUTGOING_TIMESTAMP) == null ? now : TimestampFormat.tsChecker(map.get(Agent.OUTGOING_TIMESTAMP)));

            // Tracking Columns
            result.setCreatedUserId(map.get("createdUserId") == null ? "MACHINE" : map.get("createdUserId").toString());
            result.setCreatedTimestamp(map.get("createdTimestamp") == null ? now : TimestampFormat.tsChecker(map.get("createdTimestamp")));
            // A missing user id becomes "MACHINE" and a missing tracking timestamp becomes the
            // shared now value, so a converted Agent has none of the four tracking fields null.
            result.setLastUpdatedUserId(map.get("lastUpdatedUserId") == null ? "MACHINE" : map.get("lastUpdatedUserId").toString());
            result.setLastUpdatedTimestamp(map.get("lastUpdatedTimestamp") == null ? now : TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));

        } catch (Exception e) {
            // A row that does not convert gives no Agent rather than a half-filled one.
            logger.error(Log.getAllStackTraces(e));
            result = null;
        }

        return result;
    }

    private static Map<String, Object> convertObjectToMap(Agent object) {

        Map<String, Object> result = null;

        try {

            // Every column key is put even when its value is null, so each caller sends all
            // columns except those it removes: inserts drop the id, and the object-based updates
            // drop the two creation columns.
            result = new HashMap<String, Object>();

            // Primary Key
            result.put(Agent.DEFAULT_PRIMARY_KEY, object.getId());

            // Reference Column
            result.put(Agent.PROJECT_ID, object.getProjectId());

            // Business Keys
            result.put(Agent.NAME, object.getName());
            result.put(Agent.DESCRIPTION, object.getDescription());
            result.put(Agent.STATUS, object.getStatus());
            result.put(Agent.TYPE, object.getType());
            result.put(Agent.SUB_TYPE, object.getSubType());
            result.put(Agent.SERVER_ID, object.getServerId());
            result.put(Agent.CONNECTION_ID, object.getConnectionId());
            result.put(Agent.MACHINE_ID, object.getMachineId());
            result.put(Agent.MACHINE_NAME, object.getMachineName());
            result.put(Agent.MACHINE_LOCATION, object.getMachineLocation());
            result.put(Agent.INCOMING_EVENT, object.getIncomingEvent());
            result.put(Agent.INCOMING_TIMESTAMP, object.getIncomingTimestamp());
            result.put(Agent.PROCESSED_EVENT, object.getProcessedEvent());
            result.put(Agent.PROCESSED_EVENT_INTERVAL, object.getProcessedEventInterval());
            result.put(Agent.PROCESSED_TIMESTAMP, object.getProcessedTimestamp());
            result.put(Agent.OUTGOING_EVENT, object.getOutgoingEvent());
            result.put(Agent.OUTGOING_TIMESTAMP, object.getOutgoingTimestamp());

            // Tracking Columns
            result.put("createdUserId", object.getCreatedUserId());
            result.put("createdTimestamp", object.getCreatedTimestamp());
            result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
            result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());

        } catch (Exception e) {
            // The map is created before the first getter call, so a null object gives an empty map
            // here rather than null, and callers go on to use that empty map.
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }

}
