/*
 * Maps rows of the product table to Product objects and back, using static select, insert, update
 * and delete helpers that take a JDBC Connection from the caller. Each helper converts between
 * objects and column maps with the two private converters and passes the maps to MySQL. An insert
 * drops the id and recovers it afterwards by name and createdUserId, so both fields must be set
 * first. Every helper catches exceptions, logs the stack traces and returns an empty list, null or
 * false instead of throwing.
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
 * The audit fields written to the createdUserId, createdTimestamp, lastUpdatedUserId and
 * lastUpdatedTimestamp columns come from AuditableRecords.
 */
public class Product extends AuditableRecords {
	
	static Logger logger = LogManager.getLogger(Product.class.getName());
	
	/**
	 * Every MySQL call in this class names this table.
	 */
	public static final String TABLE_NAME = "product";
	public static final String DEFAULT_STATUS = "A";
	/**
	 * The database fills this column on insert, and convertMapToObject reads the id from it.
	 */
	public static final String DEFAULT_PRIMARY_KEY = "id";
	
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String STATUS = "status";
	/**
	 * The id is held as a String, and any database type is converted to it by toString() in
	 * convertMapToObject.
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
	 * The list is created before the try, so the caller gets a list even if the query throws.
	 * After a failure partway through, the list holds only the rows converted before it.
	 */
	public static List<Product> selectAllObjects(Connection c){
		List<Product> results = new ArrayList<>();
		try{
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
	 * Returns the first row matching one column/value pair, or null when nothing matches or the
	 * query fails.
	 */
	public static Product selectObjectByCondition(String key, Object value, Connection c){
		Product result = null;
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
	 * Converts every row matching one column/value pair. Returns an empty list on no match or
	 * error.
	 */
	public static List<Product> selectObjectsByCondition(String key, Object value, Connection c){
		List<Product> results = new ArrayList<>();		
		try{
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
	 * Returns the first row matching all entries of the map. Exceptions are logged and produce
	 * null, the same as no match.
	 */
	public static Product selectObjectByCondition(Map<String,Object> conditions, Connection c){
		Product result = null;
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
	
	/**
	 * The caller's condition map goes to MySQL unchanged, and all matching rows are converted.
	 */
	public static List<Product> selectObjectsByCondition(Map<String,Object> conditions, Connection c){
		List<Product> results = new ArrayList<>();
		try{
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
	 * Inserts one product, then writes the database-assigned id into the given object. A failed
	 * insert returns false and leaves the id as it was.
	 */
	public static Boolean insertObject(final Product object, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			// Removing the id here means any value set on the object is ignored by the insert.
			map.remove(DEFAULT_PRIMARY_KEY);
			maps.add(map);
			result =  MySQL.insertRows(TABLE_NAME, maps, c);
			if (result){
				// The new row is read back as the latest one with this name and createdUserId,
				// because insertRows returns only a Boolean. The anonymous map captures the final
				// parameter.
				String lastInsertedId = MySQL.selectLastIdByConditions(TABLE_NAME, new HashMap<String,Object>(){{put(NAME, object.getName());put("createdUserId", object.getCreatedUserId());}}, c);				
				object.setId(lastInsertedId);				
			}
		}catch(Exception e){
			logger.error(Log.getAllStackTraces(e));
		}	
		
		if (result){
			// On failure this logs the id the caller had set, since it is replaced only after a
			// successful insert and lookup.
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been succesfully inserted.");
		}else{
			logger.debug(TABLE_NAME + " id=" + object.getId() + " has been not succesfully inserted.");
		}	
		return result;		

	}

	
	/**
	 * One insertRows call covers every product. Per-object id lookups follow only if it returned
	 * true. An exception during those lookups leaves result true and the objects not yet reached
	 * without new ids.
	 */
	public static Boolean insertObjects(List<Product> objects, Connection c){
		// The flag stays false unless insertRows returns true, which also controls the per-object
		// id lookups below.
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			for(final Product object: objects){
				Map<String,Object> map = convertObjectToMap(object);
				map.remove(DEFAULT_PRIMARY_KEY);
				maps.add(map);
			}	
			result =  MySQL.insertRows(TABLE_NAME, maps, c);
			// Objects equal in name and createdUserId are read back from the last one, each skipping
			// the ids of the equal objects inserted after it.
			Map<Map<String,Object>,Integer> laterEqualObjects = new HashMap<Map<String,Object>,Integer>();
			// For [P(x,u), Q(x,u)] the loop handles Q first with offset 0 and then P with offset
			// 1. P therefore skips the id that belongs to Q.
			for(int i = objects.size() - 1; i >= 0; i--){
				final Product object = objects.get(i);
				if (result){
					Map<String,Object> conditions = new HashMap<String,Object>(){{put(NAME, object.getName());put("createdUserId", object.getCreatedUserId());}};
					// merge increments the count kept for these conditions and returns the new
					// value, so the offset is the number of equal products already given ids.
					// Condition maps with equal entries hash and compare as the same key.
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
	 * createdUserId and createdTimestamp are removed, so those two values are not sent in the
	 * update. The id and the last-updated fields are sent as set on the object.
	 */
	public static Boolean updateObject(Product object, Connection c){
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
	 * Applies the same removal to every product and sends all the rows in one updateRows call.
	 */
	public static Boolean updateObjects(List<Product> objects, Connection c){
		Boolean result=false;
		try{
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();			
			for(Product object: objects){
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
	 * The whole column map, including audit fields, is passed to deleteRows. An exception from
	 * that call is logged and the method returns false.
	 */
	public static Boolean deleteObject(Product object, Connection c){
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
	 * Each product becomes one full column map, and all of them go to deleteRows together.
	 */
	public static Boolean deleteObjects(List<Product> objects, Connection c){
		Boolean result=false;
		try {
			List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
			for(Product object: objects){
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
	 * The caller's map is passed as the single row entry to deleteRows. A null map makes the log
	 * line's toString() throw outside the try.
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
	 * Builds a one-entry condition map from the key and value and deletes through deleteRows.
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
	 * A missing id throws on toString() before any field is set, and the catch then returns an
	 * empty Product. A failing cast on a later column keeps the fields already set. The timestamps
	 * pass through TimestampFormat.tsChecker.
	 */
	private static Product convertMapToObject(Map<String,Object> map){
		Product result=null;
		try {
			result = new Product();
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
	 * The keys match those read by convertMapToObject, and null values are kept for unset fields.
	 * The insert and update helpers remove keys from the returned map.
	 */
	private static Map<String,Object> convertObjectToMap(Product object){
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
