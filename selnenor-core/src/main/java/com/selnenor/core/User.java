/*
 * Maps rows of the user table to User objects and back, and wraps reads, inserts, updates and
 * deletes on that table as static methods that take the Connection to use. Writes go through
 * convertObjectToMap into column-keyed maps handed to the MySQL helpers, and result rows come back
 * through convertMapToObject. The query and mapping methods catch their own exceptions and log the
 * stack trace, then return null, false, a partial list or a partly filled object instead of
 * throwing. Inserts leave the id out, then look it up by first name, last name, email and creator
 * id and write it onto the passed User. A second constructor fills a User from directory
 * Attributes.
 */
package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.file.Util;
import com.selnenor.data.format.TimestampFormat;
import com.selnenor.security.Encryption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one user row. The created and last-updated user id and timestamp come through accessors
 * inherited from AuditableRecords and travel in the maps under the plain keys createdUserId,
 * createdTimestamp, lastUpdatedUserId and lastUpdatedTimestamp.
 */
public class User extends AuditableRecords{
    static Logger logger = LogManager.getLogger(User.class.getName());
    /**
     * Table name used by every query and log message in this class.
     */
    public static final String TABLE_NAME = "user";
    public static final String DEFAULT_STATUS = "A";
    public static final String DEFAULT_PRIMARY_KEY = "id";

    /**
     * Column names, used as map keys both when writing through MySQL and when reading rows back,
     * so each must match the table's column exactly.
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String PASSWORD = "password";
    public static final String IS_REMEMBERED = "isRemembered";
    public static final String USERNAME = "userName";
    public static final String EMAIL = "email";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String MOBILE_PHONE = "mobilePhone";
    public static final String DISTINGUISHED_NAME = "distinguishedName";
    public static final String USER_PRINCIPAL = "userPrincipal";
    public static final String COMMON_NAME = "commonName";
    public static final String GUID = "guid";
    public static final String MAXIMUM_ATTEMPTED_LOGIN = "maximumAttemptedLogin";

    private String id;
    private String firstName;
    private String lastName;
    private String status;
    private String type;
    private String password;
    /**
     * Starts false, so a new User is written with isRemembered 0 unless it is set; a row read back
     * replaces it with whatever the row holds, null included.
     */
    private Boolean isRemembered = false;
    private String userName;
    private String email;
    private String countryCode;
    private String mobilePhone;
    private String distinguishedName;
    private String userPrincipal;
    private String commonName;
    private String guid;
    /**
     * Starts at 0 for new objects; convertMapToObject overwrites it from the row, null included.
     */
    private Integer maximumAttemptedLogin = 0;


    /*
        CRUD
     */

    public static List<User> selectAllObjects(Connection connection){
        // Every row becomes a User, in the order MySQL.selectAllColumns returns them. If a step
        // throws, the list built so far is returned, which is empty when the query itself fails.
        List<User> results = null;
        try {
            results = new ArrayList<>();
            List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME,connection);
            for(Map<String, Object> map:maps){
                results.add(convertMapToObject(map));
            }
            return results;
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return results;
    }
    /**
     * Matches one column against one value and returns only the first matching row. Null means
     * either no match or a failed query; the two cases can't be told apart from the result.
     */
    public static User selectObjectByCondition(String key, Object value, Connection connection){
        User result = null;
        try {
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(key,value);
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            if(maps.size()>0){
                result = convertMapToObject(maps.get(0));
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }
    /**
     * Same single-column match, but every matching row is kept; an empty list means no match or a
     * failed query.
     */
    public static List<User> selectObjectsByCondition(String key, Object value, Connection connection){
        List<User> results = null;
        try {
            results = new ArrayList<>();
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(key,value);
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            for(Map<String, Object> map:maps){
                results.add(convertMapToObject(map));
            }
            return results;
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return results;
    }
    /**
     * The caller's map of column-value pairs goes to MySQL.selectAllColumnsByConditions as given;
     * the first matching row or null is returned.
     */
    public static User selectObjectByCondition(Map<String, Object> conditions, Connection connection){
        User result = null;
        try {
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            if(maps.size()>0){
                result = convertMapToObject(maps.get(0));
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }
    /**
     * All rows matching the caller's column-value pairs; on an exception the rows converted so far
     * are returned.
     */
    public static List<User> selectObjectsByCondition(Map<String, Object> conditions, Connection connection){
        List<User> results = null;
        try {
            results = new ArrayList<>();
            List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
            for(Map<String, Object> map:maps){
                results.add(convertMapToObject(map));
            }
            return results;
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return results;
    }
    /**
     * Each condition value is a column's value encrypted by Encryption.encrypt with
     * Encryption.PUBLIC_KEY; the columns stay plain and are encrypted the same way in the query.
     */
    public static User selectUserByConditionWithEncryption(Map<String, Object> conditions, Connection connection){
        // Null is returned when no row matches, when a condition value is not a byte[], or when
        // preparing or running the statement throws.
        User result = null;
        try {
            // Only the keys are spliced into the SQL text, inside backticks; both values per key
            // go through placeholders.
            List<String> parts = new ArrayList<>();
            for(String key:conditions.keySet()){
                parts.add("AES_ENCRYPT(`" + key + "`, ?) = ?");
            }
            PreparedStatement statement = connection.prepareStatement("SELECT * FROM `" + TABLE_NAME + "` WHERE " + String.join(" AND ", parts));
            // Two placeholders per key in keySet order: first the key string for AES_ENCRYPT, then
            // the bytes to compare with. With two conditions the indexes run 1 and 2 for the first
            // key and 3 and 4 for the second. This relies on values() iterating in the same order
            // as keySet(), which the JDK's standard maps keep while the map is unchanged.
            int index = 1;
            for(Object value:conditions.values()){
                statement.setString(index++, Encryption.PUBLIC_KEY);
                statement.setBytes(index++, (byte[]) value);
            }
            // The database Util, not the file Util imported above, turns the result set into
            // column-keyed maps.
            List<Map<String, Object>> maps = com.selnenor.data.database.Util.convertResultSetToMaps(statement.executeQuery());
            if(maps.size()>0){
                result = convertMapToObject(maps.get(0));
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }
    public static Boolean insertObject(final User object, Connection connection){
        // The result reflects only insertRows. If the id lookup then throws, true is still
        // returned and the object keeps its old id.
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            Map<String, Object> map = convertObjectToMap(object);
            // Leaving id out lets the table assign it; the new value is read back below.
            map.remove("id");
            maps.add(map);
            result = MySQL.insertRows(TABLE_NAME, maps, connection);
            if(result){
                final User finalUser = object;
                // The double-brace map is an anonymous HashMap subclass filled with the four
                // lookup fields, so those four should identify the new row for the id read back to
                // be the right one.
                String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String, Object>(){{
                    put(FIRST_NAME, finalUser.getFirstName());
                    put(LAST_NAME, finalUser.getLastName());
                    put(EMAIL, finalUser.getEmail());
                    put("createdUserId",finalUser.getCreatedUserId());
                }},connection);
                object.setId(lastInsertedId);
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            // After a failed insert the id is usually still unset, so the message shows id=null.
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully inserted.");
        }else{
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully inserted.");
        }
        return result;
    }
    /**
     * Returns false if any step throws. In that case the ids of users not yet read back (they are
     * read back from the last one) stay unset.
     */
    public static Boolean insertObjects(List<User> objects, Connection connection){
        Boolean result = false;
        try {
            // Each user's map loses its id, and all maps go to a single insertRows call, so one
            // Boolean covers the whole list.
            List<Map<String, Object>> maps = new ArrayList<>();
            for(User object:objects){
                Map<String, Object> map = convertObjectToMap(object);
                map.remove("id");
                maps.add(map);
            }
            result = MySQL.insertRows(TABLE_NAME, maps,connection);
            // Users equal in the four lookup fields are read back from the last one, each skipping
            // the ids of the equal users inserted after it.
            Map<Map<String, Object>, Integer> laterEqualObjects = new HashMap<>();
            for(int i = objects.size() - 1; i >= 0; i--){
                User object = objects.get(i);
                // When insertRows reports failure, the loop still walks the list but sets no ids.
                if(result){
                    final User finalUser = object;
                    // These maps work as keys of laterEqualObjects because map equality and hash
                    // codes depend only on the entries, not on the anonymous class.
                    Map<String, Object> conditions = new HashMap<String, Object>(){{
                        put(FIRST_NAME, finalUser.getFirstName());
                        put(LAST_NAME, finalUser.getLastName());
                        put(EMAIL, finalUser.getEmail());
                        put("createdUserId",finalUser.getCreatedUserId());
                    }};
                    // merge returns 1 the first time a set of four fields is seen and one more
                    // each time after that, so the offsets passed are 0, 1, 2. For users [A, B,
                    // A2], where A2 equals A in the four fields, the loop gives A2 offset 0, then
                    // B 0, then A 1.
                    String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, conditions,
                            laterEqualObjects.merge(conditions, 1, Integer::sum) - 1, connection);
                    object.setId(lastInsertedId);
                }
            }

        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully inserted.");
        }else{
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully inserted.");
        }
        return result;
    }
    public static Boolean updateObject(User object, Connection connection){
        // Only the two creation audit columns are removed; id and the last-updated fields stay in
        // the map and are sent as the object holds them.
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            Map<String, Object> map = convertObjectToMap(object);
            map.remove("createdUserId");
            map.remove("createdTimestamp");
            maps.add(map);
            result = MySQL.updateRows(TABLE_NAME, maps, connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully updated.");
        }else{
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully updated.");
        }
        return result;
    }
    /**
     * Same removal per user, with every map passed to one updateRows call, so a single Boolean
     * covers the batch.
     */
    public static Boolean updateObjects(List<User> objects, Connection connection){
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            for(User object:objects){
                Map<String, Object> map = convertObjectToMap(object);
                map.remove("createdUserId");
                map.remove("createdTimestamp");
                maps.add(map);
            }
            result = MySQL.updateRows(TABLE_NAME, maps, connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully updated.");
        }else{
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully updated.");
        }
        return result;
    }
    public static Boolean deleteObject(User object, Connection connection){
        // The full column map, including id, the audit fields and isRemembered as 1 or 0, is
        // handed to deleteRows; how those entries select rows is decided inside MySQL.deleteRows.
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            Map<String, Object> map = convertObjectToMap(object);
            maps.add(map);
            result = MySQL.deleteRows(TABLE_NAME, maps, connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully deleted.");
        }else{
            logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully deleted.");
        }
        return result;
    }
    /**
     * Every user's full map goes to one deleteRows call, and one Boolean covers the list.
     */
    public static Boolean deleteObjects(List<User> objects, Connection connection){
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            for(User object:objects){
                Map<String, Object> map = convertObjectToMap(object);
                maps.add(map);
            }
            result = MySQL.deleteRows(TABLE_NAME, maps, connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully deleted.");
        }else{
            logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully deleted.");
        }
        return result;
    }
    public static Boolean deleteObjectsByCondition(Map<String, Object> conditions, Connection connection){
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            // The caller's own map is passed as the single row map, not a copy.
            maps.add(conditions);
            result = MySQL.deleteRows(TABLE_NAME, maps,connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " with conditions=" + conditions.toString() + " has been succesfully deleted.");
        }else{
            logger.debug(TABLE_NAME + " with conditions=" +conditions.toString() + " has been not succesfully deleted.");
        }
        return result;
    }
    /**
     * Builds a one-entry map from key and value and deletes through it, just like the map
     * overload.
     */
    public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection){
        Boolean result = false;
        try {
            List<Map<String, Object>> maps = new ArrayList<>();
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(key,value);
            maps.add(conditions);
            result = MySQL.deleteRows(TABLE_NAME, maps,connection);
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        if(result){
            logger.debug(TABLE_NAME + " with condition=" + key + ":" +value + " has been succesfully deleted.");
        }else{
            logger.debug(TABLE_NAME + " with condition=" + key + ":" +value + " has been not succesfully deleted.");
        }
        return result;
    }

    /*
        Mapper
     */

    private static User convertMapToObject(Map<String, Object> map){
        // A failing cast or a missing id stops the filling at that field. The User is still
        // returned, with the fields set so far and the rest at their defaults, so a failure yields
        // a partly filled object rather than null.
        User result = null;
        try {
            result = new User();
            // toString turns a numeric key into a String. A null id throws here, and the returned
            // User then holds only the field defaults.
            result.setId(map.get("id").toString());
            result.setFirstName((String) map.get(FIRST_NAME));
            result.setLastName((String) map.get(LAST_NAME));
            result.setStatus((String) map.get(STATUS));
            result.setType((String) map.get(TYPE));
            result.setPassword((String) map.get(PASSWORD));
            // The cast needs the row to hold a Boolean; any other type throws and leaves every
            // later field unset.
            result.setIsRemembered((Boolean) map.get(IS_REMEMBERED));
            result.setUserName((String) map.get(USERNAME));
            result.setEmail((String) map.get(EMAIL));
            result.setCountryCode((String) map.get(COUNTRY_CODE));
            result.setMobilePhone((String) map.get(MOBILE_PHONE));
            result.setDistinguishedName((String) map.get(DISTINGUISHED_NAME));
            result.setUserPrincipal((String) map.get(USER_PRINCIPAL));
            result.setCommonName((String) map.get(COMMON_NAME));
            result.setGuid((String) map.get(GUID));
            // The cast needs an Integer; a null value is accepted and replaces the default 0.
            result.setMaximumAttemptedLogin((Integer) map.get(MAXIMUM_ATTEMPTED_LOGIN));
            result.setCreatedUserId((String) map.get("createdUserId"));
            // Timestamps go through TimestampFormat.tsChecker instead of a direct cast.
            result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
            result.setLastUpdatedUserId((String) map.get("lastUpdatedUserId"));
            result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;
    }
    private static Map<String, Object> convertObjectToMap(User object){
        // On an exception the map built so far is returned. A null object throws at the first
        // getter and yields an empty map, which the insert, update and delete callers then pass on
        // as it is.
        Map<String, Object> result = null;
        try {
            result = new HashMap<>();
            result.put("id",object.getId());
            result.put(FIRST_NAME,object.getFirstName());
            result.put(LAST_NAME,object.getLastName());
            result.put(STATUS,object.getStatus());
            result.put(TYPE,object.getType());
            result.put(PASSWORD,object.getPassword());
            // isRemembered is written as 1 or 0, not as a Boolean; null is written as 0.
            if(Boolean.TRUE.equals(object.getIsRemembered())){
                result.put(IS_REMEMBERED,1);
            }else{
                result.put(IS_REMEMBERED,0);
            }
            result.put(USERNAME,object.getUserName());
            result.put(EMAIL,object.getEmail());
            result.put(COUNTRY_CODE,object.getCountryCode());
            result.put(MOBILE_PHONE,object.getMobilePhone());
            result.put(DISTINGUISHED_NAME,object.getDistinguishedName());
            result.put(USER_PRINCIPAL,object.getUserPrincipal());
            result.put(COMMON_NAME,object.getCommonName());
            result.put(GUID,object.getGuid());
            // A null count is put as null; only isRemembered is normalised above.
            result.put(MAXIMUM_ATTEMPTED_LOGIN,object.getMaximumAttemptedLogin());
            result.put("createdUserId",object.getCreatedUserId());
            // All four audit values are always included; updateObject and updateObjects strip the
            // two creation ones afterwards.
            result.put("createdTimestamp",object.getCreatedTimestamp());
            result.put("lastUpdatedUserId",object.getLastUpdatedUserId());
            result.put("lastUpdatedTimestamp",object.getLastUpdatedTimestamp());
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }

    /*
        Getter Setter
     */

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getIsRemembered() {
        return isRemembered;
    }

    public void setIsRemembered(Boolean remembered) {
        isRemembered = remembered;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public void setDistinguishedName(String distinguishedName) {
        this.distinguishedName = distinguishedName;
    }

    public String getUserPrincipal() {
        return userPrincipal;
    }

    public void setUserPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Integer getMaximumAttemptedLogin() {
        return maximumAttemptedLogin;
    }

    public void setMaximumAttemptedLogin(Integer maximumAttemptedLogin) {
        this.maximumAttemptedLogin = maximumAttemptedLogin;
    }

    /**
     * givenName, sn and mail may be absent and then become null. userPrincipalName,
     * distinguishedName, cn and objectGuid are read without a check: Attributes.get returns null
     * for an absent one, and the chained get() then throws NullPointerException. A NamingException
     * from reading a value goes to the caller. Fields not set here keep their defaults, so id,
     * status and type stay null, isRemembered false and maximumAttemptedLogin 0.
     */
    public User(Attributes attr) throws NamingException {
        /*
            Fill User
         */
        this.setFirstName(attr.get("givenName") == null ? null : (String)attr.get("givenName").get());
        this.setLastName(attr.get("sn") == null ? null : (String)attr.get("sn").get());
        // The userPrincipalName value fills both userName and userPrincipal.
        this.setUserName((String)attr.get("userPrincipalName").get());
        this.setEmail(attr.get("mail") == null ? null : (String)attr.get("mail").get());
        this.setDistinguishedName((String)attr.get("distinguishedName").get());
        this.setUserPrincipal((String)attr.get("userPrincipalName").get());
        this.setCommonName((String)attr.get("cn").get());
        // objectGuid must hold a byte[]; it is stored as the string from
        // Util.convertBytesToHexString, and any other value type throws ClassCastException.
        this.setGuid(Util.convertBytesToHexString((byte[])attr.get("objectGuid").get()));
    }

    /**
     * Leaves this class's fields null, except isRemembered false and maximumAttemptedLogin 0;
     * convertMapToObject starts from this constructor.
     */
    public User(){
        /*
            default
         */
    }
}
