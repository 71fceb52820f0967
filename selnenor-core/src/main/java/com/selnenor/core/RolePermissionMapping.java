/*
 * Maps rows of the role_permission_mapping table to plain objects that pair one role id with one
 * permission id, and maps objects back to rows. Each static operation builds row maps with
 * convertObjectToMap, or builds a one-entry conditions map, and hands them with the caller's
 * connection to a MySQL helper. Any rows that come back are turned into objects by
 * convertMapToObject. No operation throws: each catches any exception, logs its full stack trace,
 * and falls back to null, an empty list or false, so callers must treat those values as possible
 * failures.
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

public class RolePermissionMapping {
	/**
	 * Shared by all static methods. Every caught exception is written here at error level, and
	 * each write operation reports its outcome at debug level.
	 */
	static Logger logger = LogManager.getLogger(RolePermissionMapping.class
			.getName());
	public static final String TABLE_NAME = "role_permission_mapping";
	/**
	 * Each column constant is both the key read from result-row maps in convertMapToObject and the
	 * key written into row maps in convertObjectToMap, so changing it affects both directions at
	 * once.
	 */
	public static final String ROLE_ID = "roleId";
	public static final String PERMISSION_ID = "permissionId";

	private String roleId;
	private String permissionId;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getPermissionId() {
		return permissionId;
	}

	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}

	/**
	 * The list is created before the query runs. If the query throws, the caller gets an empty
	 * list, which looks the same as an empty table.
	 */
	public static List<RolePermissionMapping> selectAllObjects(
			Connection connection) {
		List<RolePermissionMapping> results = null;
		try {
			results = new ArrayList<RolePermissionMapping>();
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
	 * Keeps only the first row the helper returns for the condition key = value. With no match, or
	 * with a failed query, the result is null, so null does not tell the two cases apart.
	 */
	public static RolePermissionMapping selectObjectByCondition(String key,
			Object value, Connection connection) {
		RolePermissionMapping result = null;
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
	 * All matching rows become objects. A query failure yields the empty list created before the
	 * call.
	 */
	public static List<RolePermissionMapping> selectObjectsByCondition(
			String key, Object value, Connection connection) {
		List<RolePermissionMapping> results = null;
		try {
			results = new ArrayList<RolePermissionMapping>();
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
	 * Takes a caller-built map, so more than one column can be given. How the columns combine is
	 * left to selectAllColumnsByConditions.
	 */
	public static RolePermissionMapping selectObjectByCondition(
			Map<String, Object> conditions, Connection connection) {
		RolePermissionMapping result = null;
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
	 * The conditions map is passed on unchanged, including when it is empty; what an empty map
	 * selects is up to the helper.
	 */
	public static List<RolePermissionMapping> selectObjectsByCondition(
			Map<String, Object> conditions, Connection connection) {
		List<RolePermissionMapping> results = null;
		try {
			results = new ArrayList<RolePermissionMapping>();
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
	 * Wraps the object as a one-element row list so it goes through the same insertRows path as
	 * the batch form. The result stays false unless the helper returns true, and the debug line
	 * reports both ids either way.
	 */
	public static Boolean insertObject(RolePermissionMapping object,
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
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been succesfully inserted.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been not succesfully inserted.");
		return result;
	}

	/**
	 * Every object is converted before the single insertRows call, so the whole batch shares one
	 * boolean outcome. The log shows only the count, not which rows were involved.
	 */
	public static Boolean insertObjects(List<RolePermissionMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RolePermissionMapping object : objects) {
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
	 * Sends both fields as one row map. Which columns updateRows matches on and which it sets is
	 * decided inside that helper.
	 */
	public static Boolean updateObject(RolePermissionMapping object,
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
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been succesfully updated.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been not succesfully updated.");
		return result;
	}

	/**
	 * All row maps go in one updateRows call, and the single boolean covers the whole list.
	 */
	public static Boolean updateObjects(List<RolePermissionMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RolePermissionMapping object : objects) {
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
	 * The row map carries both ids, and deleteRows decides how they select the rows to remove.
	 */
	public static Boolean deleteObject(RolePermissionMapping object,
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
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been succesfully deleted.");
		else
			logger.debug(TABLE_NAME + " " + ROLE_ID + "=" + object.getRoleId()
					+ " and " + PERMISSION_ID + "=" + object.getPermissionId()
					+ " has been not succesfully deleted.");
		return result;
	}

	/**
	 * False means the one deleteRows call failed or reported failure; no per-row detail is
	 * available.
	 */
	public static Boolean deleteObjects(List<RolePermissionMapping> objects,
			Connection connection) {
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (RolePermissionMapping object : objects) {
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
	 * The caller's map goes into the row list as it is, so it reaches deleteRows just as a
	 * converted object would. For example, a map holding only roleId reaches the helper with that
	 * one column.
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
	 * Builds a one-entry map from key and value and uses the same deleteRows path. The debug line
	 * shows the condition as key:value.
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
	 * Any column value becomes its toString text, so an Integer 7 becomes "7". A missing or null
	 * column makes toString throw; that exception is caught here, and the object is returned with
	 * that field and any later one still null.
	 */
	private static RolePermissionMapping convertMapToObject(
			Map<String, Object> map) {
		RolePermissionMapping result = null;
		try {
			result = new RolePermissionMapping();
			result.setRoleId(map.get(ROLE_ID).toString());
			result.setPermissionId(map.get(PERMISSION_ID).toString());
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Both keys are always put, even when a field is null, so every row map holds exactly these
	 * two keys.
	 */
	private static Map<String, Object> convertObjectToMap(
			RolePermissionMapping object) {
		Map<String, Object> result = null;
		try {
			result = new HashMap<String, Object>();
			result.put(ROLE_ID, object.getRoleId());
			result.put(PERMISSION_ID, object.getPermissionId());
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

}
