/*
 * Reads and deletes rows of the master_code table, which holds coded values grouped by a type
 * column, through the same static MySQL helper. Reads go through selectAllColumns or
 * selectAllColumnsByConditions and turn each row map into a MasterCode with convertMapToObject.
 * Deletes pass condition maps to MySQL.deleteRows. Every method catches any Exception, logs it,
 * and returns an empty list, null or false. The class declares no insert or update methods.
 */
package com.selnenor.core;

import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance mirrors one row with six string columns. Everything else in the class is static.
 */
public class MasterCode {
	/**
	 * Shared by all static methods: errors are logged with full stack traces, and delete outcomes
	 * at debug level.
	 */
	static Logger logger = LogManager.getLogger(MasterCode.class.getName());
	
	// ###################### Constants ###########################
	public static final String TABLE_NAME	= "master_code";
	/**
	 * These names serve both as column names in conditions and as keys in the row maps read back.
	 */
	public static final String TYPE	= "type";
	public static final String KEY	= "key";
	public static final String VALUE	= "value";
	public static final String PARENT_KEY	= "parentKey";
	public static final String ALIAS_VALUE	= "aliasValue";
	public static final String DESCRIPTION	= "description";
	
	// Types
	public static final String TYPE_AGENT_STATUS			= "AGENT_STATUS";
	/**
	 * These constants are values for the type column. For example, passing TYPE and
	 * TYPE_AGENT_TYPE to selectObjectsByCondition gives the conditions {type=AGENT_TYPE} and
	 * returns every code in that group.
	 */
	public static final String TYPE_AGENT_TYPE				= "AGENT_TYPE";
	public static final String TYPE_AGENT_SUBTYPE			= "AGENT_SUBTYPE";
	public static final String TYPE_DATASOURCE_STATUS		= "DATASOURCE_STATUS";
	public static final String TYPE_DATASOURCE_TYPE			= "DATASOURCE_TYPE";
	public static final String TYPE_DATASOURCE_SUBTYPE		= "DATASOURCE_SUBTYPE";
	public static final String TYPE_DATASOURCE_IO_TYPE		= "DATASOURCE_IO_TYPE";
	public static final String TYPE_DATASOURCE_IO_DATATYPE	= "DATASOURCE_IO_DATATYPE";
	public static final String TYPE_MODEL_STATUS			= "MODEL_STATUS";
	public static final String TYPE_MODEL_TYPE 				= "MODEL_TYPE";
	public static final String TYPE_MODEL_SUBTYPE			= "MODEL_SUBTYPE";
	public static final String TYPE_PRODUCT_STATUS			= "PRODUCT_STATUS";
	public static final String TYPE_PROJECT_STATUS			= "PROJECT_STATUS";
	public static final String TYPE_ROLE_STATUS				= "ROLE_STATUS";
	public static final String TYPE_USER_STATUS				= "USER_STATUS";	
	
	// ###################### Properties ###########################
	private String type;
	private String key;
	private String value;
	/**
	 * Holds the key of another code as a plain string. No method here follows or checks that link.
	 */
	private String parentKey;
	private String aliasValue;
	private String description;
	
	// ###################### Getters/Setters ###########################
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getParentKey() {
		return parentKey;
	}
	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}
	public String getAliasValue() {
		return aliasValue;
	}
	public void setAliasValue(String aliasValue) {
		this.aliasValue = aliasValue;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
			
	// ###################### Methods ###########################
	// Gets		
	public static List<MasterCode> selectAllObjects(Connection connection) {		
		// The list is created before the query, so any exception gives an empty list rather than
		// null.
		List<MasterCode> results = new ArrayList<MasterCode>();
		try {
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, connection);
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
		
	// Gets		
		
	public static MasterCode selectObjectByCondition(String key, Object value, Connection connection) {		
		// Matches one column only and keeps just the first row returned. It returns null when
		// nothing matches or the query fails.
		MasterCode result = null;
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);	
			if (maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}						
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Returns all rows where the single column equals the value, in the helper's order. It is
	 * typically used with TYPE to load a whole code group.
	 */
	public static List<MasterCode> selectObjectsByCondition(String key, Object value, Connection connection) {		
		List<MasterCode> results = new ArrayList<MasterCode>();
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);	
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}						
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	// Gets		
	
	public static MasterCode selectObjectByCondition(Map<String,Object> conditions, Connection connection) {		
		// Every entry of the caller's map takes part in the match, for example {type=MODEL_STATUS,
		// key=X}, and only the first returned row is converted.
		MasterCode result = null;
		try {			
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);	
			if (maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}						
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * The list form of the map lookup: each row that meets all conditions becomes one MasterCode.
	 */
	public static List<MasterCode> selectObjectsByCondition(Map<String,Object> conditions, Connection connection) {		
		List<MasterCode> results = new ArrayList<MasterCode>();
		try {
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);	
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}						
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	// Deletes
	public static Boolean deleteObjectsByCondition(Map<String,Object> conditions, Connection connection) {		
		// The caller's condition map is used directly as the single entry passed to deleteRows.
		// The result stays false if an exception is thrown.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			maps.add(conditions);			
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {			
			logger.debug(TABLE_NAME+" with conditions="+conditions.toString()+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" with conditions="+conditions.toString()+" has been not succesfully deleted.");
		}
		return result;
	}
	
	/**
	 * Wraps one key and value, for example TYPE and TYPE_ROLE_STATUS, into a condition map and
	 * deletes through the same deleteRows path.
	 */
	public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection) {		
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String,Object> conditions = new HashMap<String,Object>();
			conditions.put(key, value);
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" with condition="+key+":"+value+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" with condition="+key+":"+value+" has been not succesfully deleted.");
		}
		return result;
	}
		
	private static MasterCode convertMapToObject(Map<String,Object> map) {		
		// The bean exists before any cast, so a column value that is not a String throws and is
		// logged, and the partly filled bean is still returned.
		MasterCode result = null;
		try {
			result = new MasterCode();		
			result.setType((String)map.get(TYPE));
			result.setKey((String)map.get(KEY));
			result.setValue((String)map.get(VALUE));
			result.setParentKey((String)map.get(PARENT_KEY));
			result.setAliasValue((String)map.get(ALIAS_VALUE));
			result.setDescription((String)map.get(DESCRIPTION));		
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
}
