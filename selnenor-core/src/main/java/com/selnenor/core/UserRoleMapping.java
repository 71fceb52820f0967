/*
 * Maps rows of the user_role_mapping table, which pair a user id with a role id, to objects and
 * back. Readers fetch rows through the MySQL helpers as column-name maps and turn each into an
 * object with convertMapToObject. Writers go the other way: they build maps with
 * convertObjectToMap and pass them as a list to the MySQL insert, update or delete helper. Nearly
 * every method catches any exception, logs its stack traces and returns a default instead: null,
 * an empty or partial list, or false. The role helpers at the end load a user's mappings, look up
 * each Role by id and filter on its type code "I" or "E".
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

public class UserRoleMapping {

	/**
	 * Shared by every static method: failures are logged at error level with full stack traces,
	 * and write outcomes at debug level.
	 */
	static Logger				logger					= LogManager.getLogger(UserRoleMapping.class.getName());

	/**
	 * The table name and the two column names below also serve as the map keys in both conversions
	 * and as condition keys.
	 */
	public static final String	TABLE_NAME				= "user_role_mapping";

	public static final String	USER_ID					= "userId";

	public static final String	ROLE_ID					= "roleId";

	/**
	 * Both ids are held as strings; convertMapToObject fills them with toString of whatever the
	 * column value is.
	 */
	private String				userId					= null;

	private String				roleId					= null;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * The list is created before the query, so a failing query yields an empty list, not null. A
	 * failure partway through the loop returns the objects converted so far.
	 */
	public static List<UserRoleMapping> selectAllObjects(Connection connection) {

		List<UserRoleMapping> results = null;

		try {
			
			results = new ArrayList<>();

			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, connection);

			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}

			return results;

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}
	
	/**
	 * Returns only the first matching row, in whatever order the query returns rows. Returns null
	 * when nothing matches or on any exception.
	 */
	public static UserRoleMapping selectObjectByCondition(String key, Object value, Connection connection) {

		UserRoleMapping result = null;

		try {

			Map<String, Object> conditions = new HashMap<>();
			conditions.put(key, value);
			
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
			
			// This check keeps get(0) from throwing on an empty result.
			if (maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	/**
	 * Same as the single-row variant, but converts every matching row. Returns an empty list when
	 * nothing matches.
	 */
	public static List<UserRoleMapping> selectObjectsByCondition(String key, Object value, Connection connection) {

		List<UserRoleMapping> results = null;

		try {
			
			results = new ArrayList<>();
			
			Map<String, Object> conditions = new HashMap<>();
			conditions.put(key, value);

			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
			
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}

			return results;

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}

	/**
	 * The caller's condition map is passed to the query unchanged, so its keys must be column
	 * names of this table.
	 */
	public static UserRoleMapping selectObjectByCondition(Map<String, Object> conditions, Connection connection) {

		UserRoleMapping result = null;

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

	public static List<UserRoleMapping> selectObjectsByCondition(Map<String, Object> conditions, Connection connection) {

		List<UserRoleMapping> results = null;

		try {
			
			results = new ArrayList<>();

			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);
			
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}

			return results;

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}
	
	/**
	 * insertRows takes a list of rows, so the single map is wrapped in a one-element list. Any
	 * exception leaves the result false.
	 */
	public static Boolean insertObject(UserRoleMapping object, Connection connection) {
		
		Boolean result = false;
		
		try {
			
			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.insertRows(TABLE_NAME, maps, connection);
			
		} catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been succesfully inserted.")	.toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been not succesfully inserted.").toString());
		}
		
		return result;
	}

	/**
	 * The whole batch goes to one insertRows call, so the single Boolean reports on all the rows
	 * together, not on each one.
	 */
	public static Boolean insertObjects(List<UserRoleMapping> objects, Connection connection) {
		
		Boolean result = false;
		
		try {

			List<Map<String, Object>> maps = new ArrayList<>();
			for (UserRoleMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.insertRows(TABLE_NAME, maps, connection);
			
		} catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been succesfully inserted.").toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been not succesfully inserted.").toString());
		}
		
		return result;
	}
	
	/**
	 * The same two-column map used for inserts is passed to updateRows; which row it changes is
	 * decided by that helper.
	 */
	public static Boolean updateObject(UserRoleMapping object, Connection connection) {
		
		Boolean result = false;
		
		try {
			
			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.updateRows(TABLE_NAME, maps, connection);
			
		} catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been succesfully updated.")	.toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been not succesfully updated.").toString());
		}
		
		return result;
	}
	
	/**
	 * Unlike the other writers, this method has no try/catch, so an exception from the conversion
	 * loop or from updateRows reaches the caller instead of turning into false.
	 */
	public static Boolean updateObjects(List<UserRoleMapping> objects, Connection connection) {
		
		Boolean result = false;

		List<Map<String, Object>> maps = new ArrayList<>();
		for (UserRoleMapping object : objects) {
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
		}
		result = MySQL.updateRows(TABLE_NAME, maps, connection);
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been succesfully updated.").toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been not succesfully updated.").toString());
		}
		
		return result;
	}
	
	/**
	 * Identifies the row to delete by a map holding both the user id and the role id.
	 */
	public static Boolean deleteObject(UserRoleMapping object, Connection connection) {
		
		Boolean result = false;
		
		try {
			
			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
			
		} catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been succesfully deleted.")	.toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" ").append(USER_ID).append("=").append(object.getUserId()).append(" and ").append(ROLE_ID).append("=").append(object.getRoleId())
					.append(" has been not succesfully deleted.").toString());
		}
		
		return result;
	}
	
	/**
	 * All the row maps go to one deleteRows call, and the result covers the whole list.
	 */
	public static Boolean deleteObjects(List<UserRoleMapping> objects, Connection connection) {
		
		Boolean result = false;
		
		try {
			
			List<Map<String, Object>> maps = new ArrayList<>();
			for (UserRoleMapping object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				maps.add(map);
			}
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);

		} catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been succesfully deleted.").toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" size=").append(objects.size()).append(" has been not succesfully deleted.").toString());
		}
		
		return result;
	}

	/**
	 * The caller's map is added to the list as is, not copied, and is used as the only delete
	 * condition.
	 */
	public static Boolean deleteObjectsByCondition(Map<String, Object> conditions, Connection connection) {

		Boolean result = false;

		try {

			List<Map<String, Object>> maps = new ArrayList<>();
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" with conditions=").append(conditions.toString()).append(" has been succesfully deleted.").toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" with conditions=").append(conditions.toString()).append(" has been not succesfully deleted.").toString());
		}

		return result;
	}

	/**
	 * For example, the key "userId" with the value 42 builds {userId=42} and logs
	 * "user_role_mapping with condition=userId:42" followed by the outcome.
	 */
	public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection) {

		Boolean result = false;

		try {

			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> conditions = new HashMap<>();
			conditions.put(key, value);
			maps.add(conditions);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);
			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		if (result) {
			logger.debug(new StringBuilder(TABLE_NAME).append(" with condition=").append(key).append(":").append(value).append(" has been succesfully deleted.").toString());
		} else {
			logger.debug(new StringBuilder(TABLE_NAME).append(" with condition=").append(key).append(":").append(value).append(" has been not succesfully deleted.").toString());
		}

		return result;
	}
	

	/**
	 * Starts with an empty list, so a failure such as a null user logs the error and returns an
	 * empty list.
	 */
	public static List<UserRoleMapping> getAllMappings(User user, Connection connection) {

		List<UserRoleMapping> results = new ArrayList<>();

		try {
			
			results = selectObjectsByCondition(USER_ID, user.getId(), connection);

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}
	
	public static List<UserRoleMapping> getInternalRoleMappings(User user, Connection connection) {

		List<UserRoleMapping> results = new ArrayList<>();

		try {
			
			List<UserRoleMapping> allMappings = selectObjectsByCondition(USER_ID, user.getId(), connection);
			
			for (UserRoleMapping mapping : allMappings) {
				
				Role role = Role.selectObjectByCondition("id", mapping.getRoleId(), connection);
				
				// A null role or type throws here. The catch below ends the loop, and the mappings
				// matched so far are still returned.
				if (role.getType().equals("I")) {
					results.add(mapping);
				}
			}
			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}

	/**
	 * Mirrors the internal variant, keeping only mappings whose role type is "E".
	 */
	public static List<UserRoleMapping> getExternalRoleMappings(User user, Connection connection) {

		List<UserRoleMapping> results = new ArrayList<>();

		try {
			
			List<UserRoleMapping> allMappings = selectObjectsByCondition(USER_ID, user.getId(), connection);
			
			for (UserRoleMapping mapping : allMappings) {
				
				Role role = Role.selectObjectByCondition("id", mapping.getRoleId(), connection);
				
				if (role.getType().equals("E")) {
					results.add(mapping);
				}
			}
			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}
	
	
	/**
	 * Adds one entry per mapping in mapping order, whatever the Role lookup returns. A role mapped
	 * twice therefore appears twice.
	 */
	public static List<Role> getAllRoles(User user, Connection connection) {

		List<Role> results = new ArrayList<>();

		try {
			
			List<UserRoleMapping> allMappings = selectObjectsByCondition(USER_ID, user.getId(), connection);
			
			for (UserRoleMapping mapping : allMappings) {
				Role role = Role.selectObjectByCondition("id", mapping.getRoleId(), connection);
				results.add(role);
			}

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}
	
	/**
	 * Filters the looked-up roles on type "I". An exception stops the loop, but the roles
	 * collected before it are kept.
	 */
	public static List<Role> getInternalRoles(User user, Connection connection) {

		List<Role> results = new ArrayList<>();

		try {
			
			List<UserRoleMapping> allMappings = selectObjectsByCondition(USER_ID, user.getId(), connection);
			
			for (UserRoleMapping mapping : allMappings) {
				Role role = Role.selectObjectByCondition("id", mapping.getRoleId(), connection);
				if (role.getType().equals("I")) {
					results.add(role);
				}
			}

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}

	/**
	 * Filters the looked-up roles on type "E", with the same early stop on exceptions as the
	 * internal variant.
	 */
	public static List<Role> getExternalRoles(User user, Connection connection) {

		List<Role> results = new ArrayList<>();

		try {
			
			List<UserRoleMapping> allMappings = selectObjectsByCondition(USER_ID, user.getId(), connection);
			
			for (UserRoleMapping mapping : allMappings) {
				Role role = Role.selectObjectByCondition("id", mapping.getRoleId(), connection);
				if (role.getType().equals("E")) {
					results.add(role);
				}
			}

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return results;
	}

	/**
	 * A missing key makes toString throw. The catch then returns the object with any unset id left
	 * null, rather than returning null, so callers can get half-filled objects.
	 */
	private static UserRoleMapping convertMapToObject(Map<String, Object> map) {

		UserRoleMapping result = null;

		try {
			result = new UserRoleMapping();

			result.setUserId(map.get(USER_ID).toString());
			result.setRoleId(map.get(ROLE_ID).toString());

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	/**
	 * The keys are exactly the column constants, and null ids are stored as null values. A null
	 * object throws after the map is created, so an empty map is returned.
	 */
	private static Map<String, Object> convertObjectToMap(UserRoleMapping object) {

		Map<String, Object> result = null;

		try {
			result = new HashMap<>();

			result.put(USER_ID, object.getUserId());
			result.put(ROLE_ID, object.getRoleId());

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
}
