/*
 * Stateless helpers. The string builders route every column name through getIdentifierString and
 * every value through getValueString, keeping the map's or array's iteration order, so a caller
 * binding ? placeholders must follow that order. The result-set readers catch and log errors and
 * return what they had read, so a failing query looks like fewer rows.
 */
package com.selnenor.data.database;

import com.selnenor.configuration.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the pieces of the SQL that MySQL writes, and reads result sets into maps and lists.
 * Identifiers are back-quoted; values are written as escaped literals.
 */
public class Util {

	static Logger logger = LogManager.getLogger(Util.class.getName());

	public static String buildConnectionString(String dbSubType, String dbHost, String dbPort, String dbName, String dbUsername, String dbPassword) {
		// User and password are URL-encoded so characters such as & or = cannot break the query
		// string, e.g. password a&b becomes a%26b; host, port and name go in as given.
		return "jdbc:" + dbSubType.toLowerCase() + "://" + dbHost + ":" + dbPort + "/" + dbName
				+ "?user=" + URLEncoder.encode(dbUsername, StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(dbPassword, StandardCharsets.UTF_8);
	}

	/**
	 * Joins items with commas: as literals when isValue, else as identifiers.
	 */
	public static String getArrayString(Object[] items, Boolean isValue) {
		List<String> parts = new ArrayList<>();
		for (Object item : items) {
			parts.add(isValue ? getValueString(item) : getIdentifierString(item));
		}
		return String.join(",", parts);
	}

	/**
	 * "`a`=VALUES(`a`),..." for ON DUPLICATE KEY UPDATE.
	 */
	public static String getArrayWithValuesString(Object[] columnNames, Boolean isValue) {
		List<String> parts = new ArrayList<>();
		for (Object columnName : columnNames) {
			parts.add(getIdentifierString(columnName) + "=VALUES(" + getIdentifierString(columnName) + ")");
		}
		return String.join(",", parts);
	}

	/**
	 * "`a`='x' AND `b` IS NULL".
	 */
	public static String getMapConditionString(Map<String, Object> conditions) {
		// A null value becomes IS NULL, since = NULL never matches in SQL; an empty map gives an
		// empty string.
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, Object> condition : conditions.entrySet()) {
			parts.add(getIdentifierString(condition.getKey())
					+ (condition.getValue() == null ? " IS NULL" : "=" + getValueString(condition.getValue())));
		}
		return String.join(" AND ", parts);
	}

	/**
	 * "`a`='x',`b`=1" for SET: values as literals when isValue, as ? when isPlaceholder.
	 */
	public static String getMapWithValuesString(Map<String, Object> map, Boolean isValue, Boolean isPlaceholder) {
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// isPlaceholder wins over isValue; with both false, the value is taken as a column
			// name, giving `a`=`b`.
			parts.add(getIdentifierString(entry.getKey()) + "="
					+ (isPlaceholder ? "?" : isValue ? getValueString(entry.getValue()) : getIdentifierString(entry.getValue())));
		}
		return String.join(",", parts);
	}

	public static String getBytesMapWithValuesString(Map<String, byte[]> bytesMap, Boolean isValue, Boolean isPlaceholder) {
		// Copies into a LinkedHashMap only to widen the value type; the order stays that of
		// bytesMap.
		return getMapWithValuesString(new java.util.LinkedHashMap<String, Object>(bytesMap), isValue, isPlaceholder);
	}

	public static String getOrderType(Boolean isDescendant) {
		return isDescendant ? "DESC" : "ASC";
	}

	public static List<Map<String, Object>> convertResultSetToMaps(ResultSet rs) {
		List<Map<String, Object>> results = new ArrayList<>();
		try {
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> map = new HashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					// Keys are column labels, so an alias names the key; two columns with the same
					// label leave only the later value.
					map.put(metaData.getColumnLabel(i), rs.getObject(i));
				}
				results.add(map);
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * The first column of every row.
	 */
	public static List<String> convertResultSetToList(ResultSet rs) {
		List<String> results = new ArrayList<>();
		try {
			while (rs.next()) {
				results.add(rs.getString(1));
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * The first column of the first row, or null.
	 */
	public static String convertResultSetToString(ResultSet rs) {
		List<String> results = convertResultSetToList(rs);
		return results.isEmpty() ? null : results.get(0);
	}

	public static Integer convertResultSetToInteger(ResultSet rs) {
		String result = convertResultSetToString(rs);
		// No row or a null value gives 0; text that is not an integer throws
		// NumberFormatException, which is not caught here.
		return result == null ? 0 : Integer.valueOf(result);
	}

	private static String getIdentifierString(Object identifier) {
		// Backquotes inside the name are doubled, so a`b becomes `a``b`.
		return "`" + identifier.toString().replace("`", "``") + "`";
	}

	private static String getValueString(Object value) {
		if (value == null) {
			return "NULL";
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		} else if (value instanceof Number) {
			return value.toString();
		} else if (value instanceof byte[]) {
			return "X'" + com.selnenor.data.file.Util.convertBytesToHexString((byte[]) value) + "'";
		}
		// Backslashes are doubled because MySQL treats them as escapes by default, and quotes are
		// doubled, so O'Brien becomes 'O''Brien'. Booleans become 1 or 0, numbers go in unquoted,
		// and byte arrays become X'...' hex literals.
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}

}
