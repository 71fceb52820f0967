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
 * Project
 *
 */
public class Project extends AuditableRecords {
  /**
   * Every static method below logs its failures here and returns a default value instead of
   * throwing.
   */
  static Logger logger = LogManager.getLogger(Project.class.getName());
	
	
	/**
	 * The names below are used both as column names in queries and as map keys in the converters.
	 */
	public static final String TABLE_NAME = "project";
	public static final String DEFAULT_STATUS = "A";
	public static final String DEFAULT_PRIMARY_KEY = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";

	/**
	 * The id
	 */
	private String id;
 
	/**
	 * The name
	 */
	private String name;
 
	/**
	 * The description
	 */
	private String description;
 
	/**
	 * The status
	 */
	private String status;

	/**
	 * Get the id
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the id
	 * @param id The id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Get the name
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name
	 * @param name The name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Get the description
	 * @return The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description
	 * @param description The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Get the status
	 * @return The status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Set the status
	 * @param status The status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	 /**
	 *	Select objects
	 *	@param conn
	 */
	public static List<Project> selectAllObjects(Connection conn) {

		List<Project> results = null;
		
		try {
			// The list is created before the query runs, so a failing query returns an empty or
			// partly filled list instead of null.
			results = new ArrayList<Project>();
			
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, conn);

			for(Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
	
		return results;
	}

	 /**
	 *	Select object based on a single specific column name and corresponding value
	 *	@param columnName
	 *	@param columnValue
	 *	@param conn
	 */
	public static Project selectObjectByCondition(String columnName, Object columnValue, Connection conn) {
	
		Project result = null;

		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(columnName, columnValue);

			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, conn);

			// Only the first matching row is used. With no match, or on any error, null is
			// returned.
			if(maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}		
	
		return result;
	}
	
	 /**
	 *	Select objects based on a single specific column name and corresponding value
	 *	@param columnName
	 *	@param columnValue
	 *	@param conn
	 */
	public static List<Project> selectObjectsByCondition(String columnName, Object columnValue, Connection conn) {

		List<Project> results = null;
		
		try {
			results = new ArrayList<Project>();
			
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(columnName, columnValue);
			
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, conn);
		
			for(Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
	
		return results;
	}		
	
	 /**
	 *	Select object based on multiple specific columns and values
	 *	@param conditions
	 *	@param conn
	 */
	public static Project selectObjectByCondition(Map<String, Object> conditions, Connection conn) {

		Project result = null;

		try {
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, conn);

			if(maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}		
	
		return result;
	}
	
	 /**
	 *	Select objects based on multiple specific columns and values
	 *	@param conditions
	 *	@param conn
	 */
	public static List<Project> selectObjectsByCondition(Map<String, Object> conditions, Connection conn) {

		List<Project> results = null;
		
		try {
			results = new ArrayList<Project>();
			
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, conn);
		
			for(Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
	
		return results;
	}	

	/**
	 * Insert object
	 * @param object
	 * @param conn
	 */
	public static Boolean insertObject(final Project object, Connection conn) {

		// Every exception inside the try is logged and swallowed, so false covers both a rejected
		// insert and an error.
		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = convertObjectToMap(object);
			// The primary key is removed so the database assigns it, and any id already set on the
			// object is not written.
			map.remove(DEFAULT_PRIMARY_KEY);
			maps.add(map);

			result = MySQL.insertRows(TABLE_NAME, maps, conn);

			// The new id is found again by looking up the last id whose name and createdUserId
			// match this object, so those two values must pick out the row just inserted.
			if(result) {
				// set the auto increment primary key into the object
				String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String, Object>() {{
					put(NAME, object.getName());
					// This literal key must stay the same as the "createdUserId" key used in both
					// converters.
					put("createdUserId", object.getCreatedUserId());
				}}, conn);
				// The caller's object is changed in place, so after a successful insert it carries
				// the database-assigned id.
				object.setId(lastInsertedId);
			}		
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}

		if(result) {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been succesfully inserted.");
		} else {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been not succesfully inserted.");
		}

		return result;
	}

	/**
	 * Insert objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean insertObjects(final List<Project> objects, Connection conn) {
		
		Boolean result = false;	
				
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(Project object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				map.remove(DEFAULT_PRIMARY_KEY);
				maps.add(map);
			}

			result = MySQL.insertRows(TABLE_NAME, maps, conn);

			// set the auto increment primary key into the object; objects equal in name and
			// createdUserId are read back from the last one, each skipping the ids of the equal
			// objects inserted after it
			Map<Map<String, Object>, Integer> laterEqualObjects = new HashMap<Map<String, Object>, Integer>();
			for(int i = objects.size() - 1; i >= 0; i--) {
				final Project object = objects.get(i);
				// Ids are read back only when the whole batch insert succeeded.
				if(result) {
					Map<String, Object> conditions = new HashMap<String, Object>() {{
						put(NAME, object.getName());
						put("createdUserId", object.getCreatedUserId());
					}};
					String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, conditions,
							laterEqualObjects.merge(conditions, 1, Integer::sum) - 1, conn);
					object.setId(lastInsertedId);
				}
			}			
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}	
		
		if(result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been succesfully inserted.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been not succesfully inserted.");
		}
		
		return result;
	}

	/**
	 * Update object
	 * @param object
	 * @param conn
	 */
	public static Boolean updateObject(Project object, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = convertObjectToMap(object);
			// The creation fields are removed so an update never overwrites who created the row or
			// when. The id stays in the map.
			map.remove("createdUserId");
			map.remove("createdTimestamp");
			maps.add(map);
			result = MySQL.updateRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been succesfully updated.");
		} else {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been not succesfully updated.");
		}

		return result;	
	}

	/**
	 * Update objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean updateObjects(List<Project> objects, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(Project object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				map.remove("createdUserId");
				map.remove("createdTimestamp");
				maps.add(map);
			}

			result = MySQL.updateRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been succesfully updated.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been not succesfully updated.");
		}

		return result;	
	}

	/**
	 * Delete object
	 * @param object
	 * @param conn
	 */
	public static Boolean deleteObject(Project object, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			// Every column value, not only the id, is passed to deleteRows as the description of
			// the row.
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" id="+object.getId()+" has been not succesfully deleted.");
		}

		return result;

	}
	
	/**
	 * Delete objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean deleteObjects(List<Project> objects, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(Project object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been not succesfully deleted.");
		}

		return result;
	}

	/**
	 * Delete objects using the given condition
	 * @param conditions
	 * @param conn
	 */
	public static Boolean deleteObjectsByCondition(Map<String, Object> conditions, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			// The caller's map is passed as is, as the only entry in the list.
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" with conditions="+conditions.toString()+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" with conditions="+conditions.toString()+" has been not succesfully deleted.");
		}

		return result;
	}
	
	/**
	 * Delete objects using the given condition
	 * @param columnName
	 * @param columnValue
	 * @param conn
	 */
	public static Boolean deleteObjectsByCondition(String columnName, Object columnValue, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(columnName, columnValue);
			maps.add(conditions);
			
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" with condition="+columnName+":"+columnValue+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" with condition="+columnName+":"+columnValue+" has been not succesfully deleted.");
		}

		return result;
	}

	/**
	 * Convert Map object to Java object
	 *
	 * @param map
	 * @return The Project object
	 */
	private static Project convertMapToObject(final Map<String, Object> map) {

		Project result = null;
		
		try {
			result = new Project();
			// toString turns a numeric auto-increment key into a String. If the id column is
			// absent, the NullPointerException is caught and a Project with every field unset is
			// returned, not null.
			result.setId(map.get(DEFAULT_PRIMARY_KEY).toString());
			// These casts expect text columns. A non-String value throws ClassCastException, which
			// is caught, and the remaining fields stay unset on the returned object.
			result.setName((String) map.get(NAME));
			result.setDescription((String) map.get(DESCRIPTION));
			result.setStatus((String) map.get(STATUS));
			result.setCreatedUserId((String) map.get("createdUserId"));
			result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
			result.setLastUpdatedUserId((String) map.get("lastUpdatedUserId"));
			result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		return result;
	}

	// Convert Java object to Map object
	private static Map<String, Object> convertObjectToMap(final Project object) {

		Map<String, Object> result = null;
		
		try {
			result = new HashMap<String, Object>();			
			// The keys match those read in convertMapToObject, so converting an object to a map
			// and back keeps all eight columns.
			result.put(DEFAULT_PRIMARY_KEY,object.getId());
			result.put(NAME,object.getName());
			result.put(DESCRIPTION,object.getDescription());
			result.put(STATUS,object.getStatus());
			result.put("createdUserId",object.getCreatedUserId());
			result.put("createdTimestamp",object.getCreatedTimestamp());
			result.put("lastUpdatedUserId",object.getLastUpdatedUserId());
			result.put("lastUpdatedTimestamp",object.getLastUpdatedTimestamp());
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}		
    
		return result;
	}

}
