/*
 * Maps rows of the project_product_mapping table, each a pair of project and product ids, to and
 * from ProjectProductMapping objects, and runs select, insert, update and delete on them through
 * the static helpers in MySQL. Every public static method builds a list of column-name maps with
 * convertObjectToMap, or a conditions map, and hands it to MySQL together with TABLE_NAME and the
 * caller's Connection. Rows that come back are turned into objects by convertMapToObject.
 * Exceptions inside each try are logged as full stack traces and never rethrown, so callers see
 * null, a shorter list or false instead. The Connection is only passed through; nothing here
 * opens, commits or closes it.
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
 * ProjectProductMapping
 *
 */
public class ProjectProductMapping {
  /**
   * Shared by all static methods; for every exception caught in this class, this logger is the
   * only place it is reported.
   */
  static Logger logger = LogManager.getLogger(ProjectProductMapping.class.getName());
	
	
	public static final String TABLE_NAME = "project_product_mapping";
	/**
	 * Column names and map keys read by convertMapToObject and written by convertObjectToMap; a
	 * row without either key makes the reader's toString call throw.
	 */
	public static final String PROJECT_ID = "projectId";
	public static final String PRODUCT_ID = "productId";

	/**
	 * The projectId
	 */
	private String projectId;
 
	/**
	 * The productId
	 */
	private String productId;

	/**
	 * Get the projectId
	 * @return The projectId
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * Set the projectId
	 * @param projectId The projectId
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	/**
	 * Get the productId
	 * @return The productId
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Set the productId
	 * @param productId The productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	 /**
	 *	Select objects
	 *	@param conn
	 */
	public static List<ProjectProductMapping> selectAllObjects(Connection conn) {

		// Stays null only if the ArrayList construction itself fails.
		List<ProjectProductMapping> results = null;
		
		try {
			// Assigned inside the try, so the returned list is not null; if a later step throws,
			// it holds only the rows converted before the failure.
			results = new ArrayList<ProjectProductMapping>();
			
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, conn);

			// Each row is converted and added even when convertMapToObject returns a partly filled
			// object.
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
	public static ProjectProductMapping selectObjectByCondition(String columnName, Object columnValue, Connection conn) {
	
		// Stays null when no row matches or when the query or conversion throws.
		ProjectProductMapping result = null;

		try {
			// Builds a one-entry condition map, e.g. columnName "projectId" with value "12" gives
			// {projectId=12}.
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(columnName, columnValue);

			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, conn);

			// Only the first row is used; with three matches, the other two are dropped in the
			// order MySQL returned them.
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
	public static List<ProjectProductMapping> selectObjectsByCondition(String columnName, Object columnValue, Connection conn) {

		List<ProjectProductMapping> results = null;
		
		try {
			results = new ArrayList<ProjectProductMapping>();
			
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(columnName, columnValue);
			
			// Same single-entry condition as selectObjectByCondition, but every matching row is
			// kept.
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
	public static ProjectProductMapping selectObjectByCondition(Map<String, Object> conditions, Connection conn) {

		ProjectProductMapping result = null;

		try {
			// The caller's map is passed as it is, so all of its entries become conditions of one
			// query.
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
	public static List<ProjectProductMapping> selectObjectsByCondition(Map<String, Object> conditions, Connection conn) {

		List<ProjectProductMapping> results = null;
		
		try {
			results = new ArrayList<ProjectProductMapping>();
			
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
	public static Boolean insertObject(ProjectProductMapping object, Connection conn) {

		// Starts false, so any exception before insertRows returns leaves the result false.
		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			// Both ids go into the row exactly as the object holds them, and nothing is read back
			// into the object afterward.
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);

			result = MySQL.insertRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}

		// This logging sits outside the try, so object must not be null, or the
		// NullPointerException here reaches the caller.
		if(result) {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been succesfully inserted.");
		} else {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been not succesfully inserted.");
		}

		return result;
	}

	/**
	 * Insert objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean insertObjects(List<ProjectProductMapping> objects, Connection conn) {
		
		Boolean result = false;	
				
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(ProjectProductMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}

			// All rows go in one call, and the single Boolean from insertRows stands for the whole
			// list; objects must not be null, because the size logging below is outside the try.
			result = MySQL.insertRows(TABLE_NAME, maps, conn);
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
	public static Boolean updateObject(ProjectProductMapping object, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			// The map carries only the two id columns; how MySQL.updateRows splits them into key
			// and updated values is decided there.
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.updateRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been succesfully updated.");
		} else {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been not succesfully updated.");
		}

		return result;	
	}

	/**
	 * Update objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean updateObjects(List<ProjectProductMapping> objects, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(ProjectProductMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}

			// One call for the whole list, so a false result does not tell which object failed.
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
	public static Boolean deleteObject(ProjectProductMapping object, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			// The full object map, with both ids, is sent as the row to delete.
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" projectId="+object.getProjectId()+" and productId="+object.getProductId()+" has been not succesfully deleted.");
		}

		return result;

	}
	
	/**
	 * Delete objects
	 * @param objects
	 * @param conn
	 */
	public static Boolean deleteObjects(List<ProjectProductMapping> objects, Connection conn) {

		Boolean result = false;
		
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for(ProjectProductMapping object : objects) {
				// Each object becomes one row of ids in the same batch passed to deleteRows.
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
			// The caller's own map is added to the list, not a copy.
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
			// E.g. deleteObjectsByCondition("projectId", "12", conn) sends the single condition
			// map {projectId=12}.
			conditions.put(columnName, columnValue);
			maps.add(conditions);
			
			result = MySQL.deleteRows(TABLE_NAME, maps, conn);
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		if(result) {
			// String concatenation prints a null columnValue as "null".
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
	 * @return The ProjectProductMapping object
	 */
	private static ProjectProductMapping convertMapToObject(final Map<String, Object> map) {

		// Stays null only if the constructor fails; otherwise an object is returned even when a
		// column read throws.
		ProjectProductMapping result = null;
		
		try {
			// Created before the reads, so when a key is missing the NullPointerException is
			// caught and the object comes back with projectId null, or with only projectId set.
			result = new ProjectProductMapping();
			// toString turns whatever value type the row holds into a String, e.g. a numeric 12
			// becomes "12".
			result.setProjectId(map.get(PROJECT_ID).toString());
			result.setProductId(map.get(PRODUCT_ID).toString());
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}
		
		return result;
	}

	// Convert Java object to Map object
	private static Map<String, Object> convertObjectToMap(final ProjectProductMapping object) {

		Map<String, Object> result = null;
		
		try {
			// Keys are written with the same constants the reader uses, so a converted object
			// keeps its two ids; a null object throws on the first put, which is caught, and an
			// empty map is returned.
			result = new HashMap<String, Object>();			
			result.put(PROJECT_ID,object.getProjectId());
			result.put(PRODUCT_ID,object.getProductId());
		} catch(Exception e) {            
			logger.error(Log.getAllStackTraces(e));
		}		
    
		return result;
	}

}
