/*
 * Maps the role_project_mapping table, whose rows link a role id to a project id, to and from
 * plain objects. Reads run a table query through the MySQL helper and convert each returned map
 * with convertMapToObject. Writes convert objects, or take a caller's conditions map, into a list
 * of row maps for insertRows, updateRows or deleteRows. The database connection is supplied by the
 * caller and only passed along. Failures never reach the caller as exceptions: they are logged,
 * and the method returns its starting value of null, an empty list or false.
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

public class RoleProjectMapping {
	/**
	 * Receives error-level stack traces from every catch block and debug-level success or failure
	 * lines from the write methods.
	 */
	static Logger logger = LogManager.getLogger(RoleProjectMapping.class
			.getName());
	public static final String TABLE_NAME = "role_project_mapping";
	/**
	 * Used as the key both when reading result rows and when building row maps, so the two
	 * directions stay in step through this one string.
	 */
	public static final String ROLE_ID = "roleId";
	public static final String PROJECT_ID = "projectId";

	private String roleId;
	private String projectId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Returns one object per table row. Because the list exists before the query, a failed query
	 * returns it empty rather than null.
	 */
	public static List<RoleProjectMapping> selectAllObjects(Connection connection) {
		List<RoleProjectMapping> results = null;
		try {
			results = new ArrayList<RoleProjectMapping>();
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME,
					connection);
			for (Map<String, Object> map : maps)
				results.add(convertMapToObject(map));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Returns the first row the helper yields for key = value, or null. Null covers both no match
	 * and a caught exception.
	 */
	public static RoleProjectMapping selectObjectByCondition(String key,
			Object value, Connection connection) {
		RoleProjectMapping result = null;
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL
					.selectAllColumnsByConditions(TABLE_NAME, conditions,
							connection);
			if (maps.size() > 0)
				result = convertMapToObject(maps.get(0));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Each matching row is converted in the helper's order. On failure the caller sees the empty
	 * list.
	 */
	public static List<RoleProjectMapping> selectObjectsByCondition(String key,
			Object value, Connection connection) {
		List<RoleProjectMapping> results = null;
		try {
			results = new ArrayList<RoleProjectMapping>();
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL
					.selectAllColumnsByConditions(TABLE_NAME, conditions,
							connection);
			for (Map<String, Object> map : maps)
				results.add(convertMapToObject(map));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Uses the caller's map as the full set of conditions. The first returned row wins, and the
	 * rest are ignored.
	 */
	public static RoleProjectMapping selectObjectByCondition(
			Map<String, Object> conditions, Connection connection) {
		RoleProjectMapping result = null;
		try {
			List<Map<String, Object>> maps = MySQL
					.selectAllColumnsByConditions(TABLE_NAME, conditions,
							connection);
			if (maps.size() > 0)
				result = convertMapToObject(maps.get(0));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Every row matching the caller's conditions is returned. An error leaves the list empty.
	 */
	public static List<RoleProjectMapping> selectObjectsByCondition(
			Map<String, Object> conditions, Connection connection) {
		List<RoleProjectMapping> results = null;
		try {
			results = new ArrayList<RoleProjectMapping>();
			List<Map<String, Object>> maps = MySQL
					.selectAllColumnsByConditions(TABLE_NAME, conditions,
							connection);
			for (Map<String, Object> map : maps)
				results.add(convertMapToObject(map));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Builds a one-row list so single inserts share insertRows with the batch method. The debug
	 * message names both ids whether or not the insert succeeded.
	 */
	public static Boolean insertObject(RoleProjectMapping object,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.insertRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been succesfully inserted.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been not succesfully inserted.");
		return result;
	}

	/**
	 * Converts all objects up front and inserts them with one call. The returned boolean speaks
	 * for the whole list, and the log records only its size.
	 */
	public static Boolean insertObjects(List<RoleProjectMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RoleProjectMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.insertRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been succesfully inserted.");
		else
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been not succesfully inserted.");
		return result;
	}

	/**
	 * Passes the row map with both ids to updateRows, which alone decides what is matched and what
	 * is changed.
	 */
	public static Boolean updateObject(RoleProjectMapping object,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.updateRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been succesfully updated.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been not succesfully updated.");
		return result;
	}

	/**
	 * One updateRows call handles the full list, so success or failure is reported once for all
	 * rows.
	 */
	public static Boolean updateObjects(List<RoleProjectMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RoleProjectMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.updateRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been succesfully updated.");
		else
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been not succesfully updated.");
		return result;
	}

	/**
	 * Sends the object's two ids as a row map to deleteRows. The outcome is logged with both ids.
	 */
	public static Boolean deleteObject(RoleProjectMapping object,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been succesfully deleted.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PROJECT_ID + "=" + object.getProjectId()
					+ " has been not succesfully deleted.");
		return result;
	}

	/**
	 * Turns each object into a row map and deletes them in a single call, with one boolean for the
	 * batch.
	 */
	public static Boolean deleteObjects(List<RoleProjectMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RoleProjectMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been succesfully deleted.");
		else
			logger.debug(TABLE_NAME + " size=" + objects.size()
					+ " has been not succesfully deleted.");
		return result;
	}

	/**
	 * Places the caller's conditions map directly in the row list, giving deleteRows the same
	 * input shape as an object converted by convertObjectToMap.
	 */
	public static Boolean deleteObjectsByCondition(
			Map<String, Object> conditions, Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " with conditions="
					+ conditions.toString() + " has been succesfully deleted.");
		else
			logger.debug(TABLE_NAME + " with conditions="
					+ conditions.toString()
					+ " has been not succesfully deleted.");
		return result;
	}

	/**
	 * Wraps key and value into a single-entry map before deleting, and logs the pair as key:value.
	 */
	public static Boolean deleteObjectsByCondition(String key, Object value,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result)
			logger.debug(TABLE_NAME + " with condition=" + key + ":" + value
					+ " has been succesfully deleted.");
		else
			logger.debug(TABLE_NAME + " with condition=" + key + ":" + value
					+ " has been not succesfully deleted.");
		return result;
	}

	/**
	 * Each column is read with toString, so a Long 12 stored as projectId becomes "12". If a
	 * column is absent or null, the resulting exception is logged here, and a partly filled object
	 * is still returned.
	 */
	private static RoleProjectMapping convertMapToObject(Map<String, Object> map) {
		RoleProjectMapping result = null;
		try {
			result = new RoleProjectMapping();
			result.setRoleId(map.get(ROLE_ID).toString());
			result.setProjectId(map.get(PROJECT_ID).toString());
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Always stores both keys, with null values allowed, so each map has exactly roleId and
	 * projectId.
	 */
	private static Map<String, Object> convertObjectToMap(
			RoleProjectMapping object) {
		Map<String, Object> result = null;
		try {
			result = new HashMap<String, Object>();
			result.put(ROLE_ID, object.getRoleId());
			result.put(PROJECT_ID, object.getProjectId());
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

}
