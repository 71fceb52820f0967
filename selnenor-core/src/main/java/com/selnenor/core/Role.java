/*
 * Static methods move roles between the database and objects. Each query goes through the MySQL
 * helpers, which return rows as column-to-value maps, and convertMapToObject and
 * convertObjectToMap translate in each direction. Errors are logged and never propagate; the
 * caller sees null, false, or whatever list was built before the failure. A second constructor
 * builds an unsaved role from a directory group's attributes, ready for insertObject.
 */
package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.file.Util;
import com.selnenor.data.format.TimestampFormat;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maps rows of the "role" table to objects and back. Internal roles have type I, roles brought in
 * from the directory type E.
 */
public class Role extends AuditableRecords {

	static Logger logger = LogManager.getLogger(Role.class.getName());

	public static final String TABLE_NAME = "role";
	public static final String DEFAULT_PRIMARY_KEY = "id";

	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String GUID = "guid";
	public static final String DISTINGUISHED_NAME = "distinguishedName";

	/**
	 * Held as a string; the database value is converted with toString when read.
	 */
	private String id;
	private String name;
	private String type;
	private String status;
	private String guid;
	private String distinguishedName;

	public String getId() { return id; }
	public void setId(String id) { this.id=id; }
	public String getName() { return name; }
	public void setName(String name) { this.name=name; }
	public String getType() { return type; }
	public void setType(String type) { this.type=type; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status=status; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid=guid; }
	public String getDistinguishedName() { return distinguishedName; }
	public void setDistinguishedName(String distinguishedName) { this.distinguishedName=distinguishedName; }

	/**
	 * An exception after some rows were converted returns those rows; a failure before any returns
	 * an empty list, not null.
	 */
	public static List<Role> selectAllObjects(Connection c){
		List<Role> results = null;
		try{
			results = new ArrayList<>();
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, c);
			for(Map<String,Object> map:maps){
				results.add(convertMapToObject(map));
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	public static Role selectObjectByCondition(String key, Object value, Connection c){
		Map<String,Object> conditions = new HashMap<String, Object>();
		conditions.put(key, value);
		return selectObjectByCondition(conditions, c);
	}

	/**
	 * Only the first row returned is used, so with several matches the result depends on the
	 * database's row order; no match gives null.
	 */
	public static Role selectObjectByCondition(Map<String,Object> conditions, Connection c){
		Role result = null;
		try{
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, c);
			if (maps.size()>0){
				result = convertMapToObject(maps.get(0));
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	public static Boolean insertObject(final Role object, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			// The id is left out so the database assigns it.
			map.remove(DEFAULT_PRIMARY_KEY);
			maps.add(map);
			result =  MySQL.insertRows(TABLE_NAME, maps, c);
			if (result){
				// The new id is looked up again by name and creator: for a role named admin
				// created by user 7, it fetches the last id of a row with that name and creator
				// and stores it on the object.
				String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String,Object>(){{put(NAME, object.getName());put("createdUserId", object.getCreatedUserId());}}, c);
				object.setId(lastInsertedId);
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		// When the insert fails, the logged id is whatever the object already held.
		logger.debug(TABLE_NAME + " id=" + object.getId() + (result ? " has been succesfully inserted." : " has been not succesfully inserted."));
		return result;
	}

	public static Boolean updateObject(Role object, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			// Removing the created fields keeps an update from overwriting who created the row and
			// when; the id stays in the map.
			map.remove("createdUserId");
			map.remove("createdTimestamp");
			maps.add(map);
			result =  MySQL.updateRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		logger.debug(TABLE_NAME + " id=" + object.getId() + (result ? " has been succesfully updated." : " has been not succesfully updated."));
		return result;
	}

	private static Role convertMapToObject(Map<String,Object> map){
		Role result=null;
		try {
			result = new Role();
			// A row without an id throws here; any exception, such as a non-string value in a cast
			// column, is logged and the partly filled role is returned, not null.
			result.setId(map.get(DEFAULT_PRIMARY_KEY).toString());
			result.setName((String)map.get(NAME));
			result.setType((String)map.get(TYPE));
			result.setStatus((String)map.get(STATUS));
			result.setGuid((String)map.get(GUID));
			result.setDistinguishedName((String)map.get(DISTINGUISHED_NAME));
			result.setCreatedUserId((String)map.get("createdUserId"));
			result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
			result.setLastUpdatedUserId((String)map.get("lastUpdatedUserId"));
			result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	private static Map<String,Object> convertObjectToMap(Role object){
		Map<String,Object> result=null;
		try {
			// Null fields are kept as entries with null values rather than dropped.
			result = new HashMap<String,Object>();
			result.put(DEFAULT_PRIMARY_KEY, object.getId());
			result.put(NAME, object.getName());
			result.put(TYPE, object.getType());
			result.put(STATUS, object.getStatus());
			result.put(GUID, object.getGuid());
			result.put(DISTINGUISHED_NAME, object.getDistinguishedName());
			result.put("createdUserId", object.getCreatedUserId());
			result.put("createdTimestamp", object.getCreatedTimestamp());
			result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
			result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Builds a role from a directory group: its common name, distinguished name and objectGuid.
	 */
	public Role(Attributes attr) throws NamingException {
		this.setName((String)attr.get("cn").get());
		this.setDistinguishedName((String)attr.get("distinguishedName").get());
		this.setGuid(Util.convertBytesToHexString((byte[])attr.get("objectGuid").get()));
	}

	/**
	 * Used by convertMapToObject, which fills the fields through the setters.
	 */
	public Role(){
	}
}
