/*
 * Maps rows of the permission table to Permission objects and back, using static select, insert,
 * update and delete helpers that take a JDBC Connection from the caller. Each helper turns objects
 * into column maps with convertObjectToMap, or rows into objects with convertMapToObject, and
 * passes the maps to MySQL for the SQL work. Inserts leave out the id column and then read the
 * generated id back by name and createdUserId, so both fields must be set before inserting. Every
 * helper except the single-row select that takes a condition map catches exceptions, logs the
 * stack traces and returns its fallback value instead of throwing.
 */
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
 * The audit columns createdUserId, createdTimestamp, lastUpdatedUserId and lastUpdatedTimestamp
 * are read and written through accessors inherited from AuditableRecords.
 */
public class Permission extends AuditableRecords {
	
	static Logger logger = LogManager.getLogger(Permission.class.getName());
	
	/**
	 * Every MySQL call in this class targets this table.
	 */
	public static final String TABLE_NAME = "permission";
	public static final String DEFAULT_STATUS = "A";
	/**
	 * This column is removed from the map before an insert so the database assigns it, and
	 * convertMapToObject reads the id from it.
	 */
	public static final String DEFAULT_PRIMARY_KEY = "id";
	
	/**
	 * These column keys are shared by both converters, and NAME is also one of the two columns
	 * used to find a newly inserted row.
	 */
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	
	/**
	 * Each permission code's value is spelled exactly like its constant's name.
	 */
	public static final String VIEW_USERS = "VIEW_USERS";
	public static final String ADD_USER = "ADD_USER";
	public static final String EDIT_USER = "EDIT_USER";
	public static final String DELETE_USER = "DELETE_USER";
	public static final String ADD_PROJECT = "ADD_PROJECT";
	public static final String DELETE_PROJECT = "DELETE_PROJECT";
	public static final String UPDATE_DATA_SOURCE = "UPDATE_DATA_SOURCE";
	public static final String UPDATE_MAPPING = "UPDATE_MAPPING";
	public static final String UPDATE_MODELS = "UPDATE_MODELS";
	public static final String IMPORT_MODEL = "IMPORT_MODEL";
	public static final String VIEW_MODEL = "VIEW_MODEL";
	public static final String REPORT_MODELS = "REPORT_MODELS";
	public static final String TRAIN_MODELS = "TRAIN_MODELS";
	public static final String TEST_EVALUATION = "TEST_EVALUATION";
	public static final String MANUAL_EVALUATION = "MANUAL_EVALUATION";
	public static final String VIEW_DATA_SUBSET = "VIEW_DATA_SUBSET";
	public static final String EXPORT_DATA_TO_EXCEL = "EXPORT_DATA_TO_EXCEL";
	public static final String UPDATE_ACTIVITY_STATUS = "UPDATE_ACTIVITY_STATUS";
	public static final String RUN_ACTIVITY = "RUN_ACTIVITY";
	
	/**
	 * The id is held as a String. convertMapToObject stores the column value's toString(),
	 * whatever its database type.
	 */
	private String id;
	private String name;
	private String description;
	private String status;
	public String getId() { return id; }
	public void setId(String id) { this.id=id; }
	public String getName() { return name; }
	public void setName(String name) { this.name=name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description=description; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status=status; }
	
	/**
	 * Returns one Permission per table row, or an empty list when the table is empty. If the query
	 * or the loop throws, the rows added so far are returned, which is often none, and the result
	 * is still a list rather than null.
	 */
	public static List<Permission> selectAllObjects(Connection c){
		List<Permission> results = null;
		try{
			results = new ArrayList<>();
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, c);	
			for(Map<String,Object> map:maps){
				results.add(convertMapToObject(map));
			}
			return results;
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		return results;		
	}	
	
	/**
	 * Builds a one-entry condition map and converts only the first row MySQL returns. Returns null
	 * when nothing matches or the query throws.
	 */
	public static Permission selectObjectByCondition(String key, Object value, Connection c){
		Permission result = null;
		try{
			Map<String,Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, c);
			if (maps.size()>0){
				result = convertMapToObject(maps.get(0));
			}			
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		return result;		
	}
	
	/**
	 * Uses the same single key/value filter as the method above, but converts every matching row.
	 * Returns an empty list when nothing matches or an error occurs.
	 */
	public static List<Permission> selectObjectsByCondition(String key, Object value, Connection c){
		List<Permission> results = null;		
		try{
			results = new ArrayList<>();
			Map<String,Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, c);
			for(Map<String,Object> map:maps){
				results.add(convertMapToObject(map));
			}
			return results;		
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		return results;		
	}
	
	/**
	 * This method has no try/catch, so an exception from MySQL, or a null row list failing on
	 * size(), reaches the caller. It returns null only when no row matches.
	 */
	public static Permission selectObjectByCondition(Map<String,Object> conditions, Connection c){
		Permission result = null;	
		List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, c);
		if (maps.size()>0){
			result = convertMapToObject(maps.get(0));
		}		
		return result;		
	}
	
	/**
	 * The caller's condition map goes to MySQL unchanged, so every entry in it must name a column
	 * of this table.
	 */
	public static List<Permission> selectObjectsByCondition(Map<String,Object> conditions, Connection c){
		List<Permission> results = null;
		try{
			results = new ArrayList<>();
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, c);
			for(Map<String,Object> map:maps){
				results.add(convertMapToObject(map));
			}
			return results;
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		return results;		
	}
	
	/**
	 * Inserts one permission and writes the generated id back into the given object. If insertRows
	 * returns true but the id lookup throws, the method still returns true and the object's id is
	 * left unchanged.
	 */
	public static Boolean insertObject(final Permission object, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			// Any id already set on the object is ignored for the insert, because this column is
			// taken out of the map.
			map.remove(DEFAULT_PRIMARY_KEY);
			maps.add(map);
			result =  MySQL.insertRows(TABLE_NAME, maps, c);
			if (result){
				// insertRows returns only a Boolean, so the new row is found again as the latest
				// row matching this object's name and createdUserId. The double-brace map is an
				// anonymous HashMap subclass that captures the final parameter.
				String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String,Object>(){{put(NAME, object.getName());put("createdUserId", object.getCreatedUserId());}}, c);				
				object.setId(lastInsertedId);				
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		
		if (result){
			// On failure the logged id is whatever the caller had set, because the id is written
			// back only after a successful insert.
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully inserted.");
		}else{
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully inserted.");
		}	
		return result;		

	}

	
	/**
	 * All rows go to MySQL in one insertRows call, and ids are looked up per object only when that
	 * call returned true. An empty list still calls insertRows, with no rows.
	 */
	public static Boolean insertObjects(List<Permission> objects, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			for(final Permission object: objects){
				Map<String,Object> map = convertObjectToMap(object);
				map.remove(DEFAULT_PRIMARY_KEY);
				maps.add(map);
			}	
			result =  MySQL.insertRows(TABLE_NAME, maps, c);
			// Objects equal in name and createdUserId are read back from the last one, each skipping
			// the ids of the equal objects inserted after it.
			Map<Map<String,Object>,Integer> laterEqualObjects = new HashMap<Map<String,Object>,Integer>();
			// The walk runs from the end of the list. For [A(x,u), B(y,u), C(x,u)], C is looked up
			// with offset 0, then B with offset 0, then A with offset 1, so A skips the id that
			// belongs to C.
			for(int i = objects.size() - 1; i >= 0; i--){
				final Permission object = objects.get(i);
				if (result){
					Map<String,Object> conditions = new HashMap<String,Object>(){{put(NAME, object.getName());put("createdUserId", object.getCreatedUserId());}};
					// merge stores and returns the running count for these conditions, so
					// subtracting 1 gives the number of equal objects already handled. Separate
					// anonymous maps with equal entries count as equal keys.
					String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, conditions, laterEqualObjects.merge(conditions, 1, Integer::sum) - 1, c);				
					object.setId(lastInsertedId);				
				}
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}			
		
		if (result){
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully inserted.");
		}else{
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully inserted.");
		}	
		return result;		
	}
	
	/**
	 * createdUserId and createdTimestamp are not sent to updateRows, so the creation audit values
	 * are never part of an update. The id and the last-updated fields go through as they are set
	 * on the object.
	 */
	public static Boolean updateObject(Permission object, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
//Setting Limited Non-editable columns			
			Map<String,Object> map = convertObjectToMap(object);
			map.remove("createdUserId");
			map.remove("createdTimestamp");
			maps.add(map);
			result =  MySQL.updateRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}			

		if (result){
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully updated.");
		}else{
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully updated.");
		}	
		return result;
	}	
	
	/**
	 * Applies updateObject's column filtering to every object and sends all the rows in one
	 * updateRows call. The result is that single call's Boolean.
	 */
	public static Boolean updateObjects(List<Permission> objects, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();			
			for(Permission object: objects){
//Setting Limited Non-editable columns					
				Map<String,Object> map = convertObjectToMap(object);
				map.remove("createdUserId");
				map.remove("createdTimestamp");
				maps.add(map);
			}	
			result =  MySQL.updateRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		if (result){
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully updated.");
		}else{
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully updated.");
		}	
		return result;
	}		
	
	/**
	 * Every field of the object, audit fields included, goes into the map passed to deleteRows.
	 * Returns false if that call fails or throws.
	 */
	public static Boolean deleteObject(Permission object, Connection c){
		Boolean result=false;
		try {
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			maps.add(map);
			result =  MySQL.deleteRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}			
		
		if (result){
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully deleted.");
		}else{
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully deleted.");
		}	
		return result;
	}
	
	/**
	 * Builds one full column map per object and passes them all to a single deleteRows call.
	 */
	public static Boolean deleteObjects(List<Permission> objects, Connection c){
		Boolean result=false;
		try {
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			for(Permission object: objects){
				Map<String,Object> map = convertObjectToMap(object);
				maps.add(map);
			}			
			result =  MySQL.deleteRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}			

		if (result){
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been succesfully deleted.");
		}else{
			logger.debug(TABLE_NAME + " size=" + objects.size() + " has been not succesfully deleted.");
		}	
		return result;
	}	
	
	/**
	 * The caller's condition map is passed as the only row entry to deleteRows. The log lines call
	 * conditions.toString() outside the try, so a null map throws from this method.
	 */
	public static Boolean deleteObjectsByCondition(Map<String,Object> conditions, Connection c){
		Boolean result=false;
		try {
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			maps.add(conditions);
			result =  MySQL.deleteRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result){
			logger.debug(TABLE_NAME + " with conditions=" + conditions.toString() + " has been succesfully deleted.");
		}else{
			logger.debug(TABLE_NAME + " with conditions=" + conditions.toString() + " has been not succesfully deleted.");
		}	
		return result;		
	}
	
	/**
	 * Wraps one key/value pair in a condition map and deletes through deleteRows, the same way the
	 * map overload does.
	 */
	public static Boolean deleteObjectsByCondition(String key, Object value, Connection c){
		Boolean result=false;
		try {
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> conditions = new HashMap<String,Object>();
			conditions.put(key, value);
			maps.add(conditions);
			result =  MySQL.deleteRows(TABLE_NAME, maps, c);
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}			
		
		if (result){
			logger.debug(TABLE_NAME + " with condition=" + key + ":" + value + " has been succesfully deleted.");
		}else{
			logger.debug(TABLE_NAME + " with condition=" + key + ":" + value + " has been not succesfully deleted.");
		}	
		return result;		
	}	
		
	/**
	 * The id is read through toString(), the text columns are cast to String, and both timestamps
	 * go through TimestampFormat.tsChecker. A missing id throws before any field is set, so the
	 * catch returns a Permission with nothing set; a bad cast on a later column keeps the fields
	 * set before it.
	 */
	private static Permission convertMapToObject(Map<String,Object> map){
		Permission result=null;
		try {
			result = new Permission();
			result.setId(map.get(DEFAULT_PRIMARY_KEY).toString());
			result.setName((String)map.get(NAME));
			result.setDescription((String)map.get(DESCRIPTION));
			result.setStatus((String)map.get(STATUS));		
			result.setCreatedUserId((String)map.get("createdUserId"));
			result.setCreatedTimestamp(TimestampFormat.tsChecker(map.get("createdTimestamp")));
			result.setLastUpdatedUserId((String)map.get("lastUpdatedUserId"));
			result.setLastUpdatedTimestamp(TimestampFormat.tsChecker(map.get("lastUpdatedTimestamp")));
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * The map is keyed by the same column names convertMapToObject reads, and unset fields are
	 * kept as null values. Insert removes the id from this map, and update removes the two
	 * created-audit columns.
	 */
	private static Map<String,Object> convertObjectToMap(Permission object){
		Map<String,Object> result=null;
		try {
			result = new HashMap<String,Object>();
			result.put(DEFAULT_PRIMARY_KEY, object.getId());
			result.put(NAME, object.getName());
			result.put(DESCRIPTION, object.getDescription());
			result.put(STATUS, object.getStatus());		
			result.put("createdUserId", object.getCreatedUserId());
			result.put("createdTimestamp", object.getCreatedTimestamp());
			result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
			result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
}
