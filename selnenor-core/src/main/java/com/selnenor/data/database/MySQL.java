/*
 * Builds MySQL statement text by string concatenation and runs it through SQL.executeQuery or
 * SQL.execute on a Connection the caller supplies. Most read operations come in pairs: one
 * converts the ResultSet into a list of column maps through Util, and the other, enabled by an
 * isResultSet flag, hands back the open ResultSet for the caller to read. The write methods build
 * multi-row INSERT, upsert, UPDATE and DELETE statements, taking column names from the first row
 * map and values from each map's values() in iteration order. Most methods log their own
 * exceptions and return a fallback (an empty list, null, false or 0) instead of throwing.
 */
package com.selnenor.data.database;

import com.selnenor.configuration.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MySQL extends SQL{

	static Logger logger = LogManager.getLogger(MySQL.class.getName());
	/**
	 * JDBC driver class name loaded by SQL.openConnection(DataSource) and set on the Hikari pool
	 * in SQL.openPoolConnection before any connection is made.
	 */
	public static final String DRIVER = "com.mysql.cj.jdbc.Driver";
	
	/**
	 * A null connection counts as invalid; otherwise the driver checks it with a 5-second timeout,
	 * and a SQLException during the check is logged and reported as false.
	 */
	public static Boolean isConnectionValid(Connection connection) {
		Boolean result = false;
		try {
			result = connection != null && connection.isValid(5);
		} catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * results is set to an empty list before the query runs, so a failure in the query or the
	 * conversion returns that empty list rather than null.
	 */
	public static List<Map<String, Object>> selectAllColumns(String tableName, Connection connection) {
		List<Map<String, Object>> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(";");	
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);	
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Returns the open ResultSet, which the caller must read and close; when isResultSet is false
	 * no query runs and null comes back, as it also does on any failure.
	 */
	public static ResultSet selectAllColumns(String tableName, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(";");	
				results = SQL.executeQuery(query.toString(), connection);	
			}
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Pages through the table: orderColumn is wrapped in backticks, Util.getOrderType picks the
	 * direction from isDescendant, and with limit 20 and offset 40 the tail reads LIMIT 20 OFFSET
	 * 40, which is rows 41 to 60 of that ordering.
	 */
	public static ResultSet selectAllColumns(String tableName, String orderColumn, Boolean isDescendant, Integer limit, Integer offset, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).
					append(" ORDER BY ").append("`").append(orderColumn).
					append("`").append(" ").append(Util.getOrderType(isDescendant)).
					append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
				results = SQL.executeQuery(query.toString(), connection);	
			}
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * The conditions map is turned into the WHERE clause by Util.getMapConditionString, and the
	 * rows are copied into maps before the ResultSet is released.
	 */
	public static List<Map<String, Object>> selectAllColumnsByConditions(String tableName,
			Map<String, Object> conditions, Connection connection) {
		List<Map<String, Object>> results = null;
		ResultSet rs = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(
				Util.getMapConditionString(conditions)).append(";");
			rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}finally {
			// The ResultSet is closed in finally whether or not conversion succeeded; an error
			// while closing is swallowed so it cannot replace the list being returned.
			if (rs != null) {
                try {
                	rs.close();
                } catch (SQLException e) {}
            }
		}
		return results;
	}
	
	/**
	 * Same WHERE query as the list variant, but the ResultSet is returned open and is not closed
	 * here.
	 */
	public static ResultSet selectAllColumnsByConditions(String tableName,
			Map<String, Object> conditions, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(
					Util.getMapConditionString(conditions)).append(";");
				results = SQL.executeQuery(query.toString(), connection);	
			}
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Combines the conditions filter with the same backtick-quoted ORDER BY and LIMIT/OFFSET
	 * paging as the paged selectAllColumns.
	 */
	public static List<Map<String, Object>> selectAllColumnsByConditions(String tableName,
			Map<String, Object> conditions, String orderColumn, Boolean isDescendant, Integer limit, Integer offset, Connection connection) {
		List<Map<String, Object>> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(
				Util.getMapConditionString(conditions)).
				append(" ORDER BY ").append("`").append(orderColumn).
				append("`").append(" ").append(Util.getOrderType(isDescendant)).
				append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * ResultSet form of the filtered, ordered and paged query; null is returned when isResultSet
	 * is false or the query fails.
	 */
	public static ResultSet selectAllColumnsByConditions(String tableName,
			Map<String, Object> conditions, String orderColumn, Boolean isDescendant, Integer limit, Integer offset, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).append(" WHERE ").append(
					Util.getMapConditionString(conditions)).
					append(" ORDER BY ").append("`").append(orderColumn).
					append("`").append(" ").append(Util.getOrderType(isDescendant)).
					append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
				results = SQL.executeQuery(query.toString(), connection);	
			}
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Column names are joined by Util.getArrayString with its flag false, the same call the insert
	 * methods use for column lists, while value lists pass true.
	 */
	public static List<Map<String, Object>> selectSelectedColumnsByConditions(String tableName,
			Map<String, Object> conditions, String[] columnNames, Connection connection) {
		List<Map<String, Object>> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT ").append(Util.getArrayString(columnNames, false)).
				append(" FROM ").append(tableName).append(" WHERE ").append(
				Util.getMapConditionString(conditions)).append(";");
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Returns the open ResultSet limited to columnNames, or null when isResultSet is false or
	 * anything fails.
	 */
	public static ResultSet selectSelectedColumnsByConditions(String tableName,
			Map<String, Object> conditions, String[] columnNames, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT ").append(Util.getArrayString(columnNames, false)).
					append(" FROM ").append(tableName).append(" WHERE ").append(
					Util.getMapConditionString(conditions)).append(";");
				results = SQL.executeQuery(query.toString(), connection);
			}
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Selects only columnNames from every row, with no WHERE clause.
	 */
	public static List<Map<String, Object>> selectSelectedColumns(String tableName,
			String[] columnNames, Connection connection) {
		List<Map<String, Object>> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT ").append(Util.getArrayString(columnNames, false)).
				append(" FROM ").append(tableName).append(";");
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	public static ResultSet selectSelectedColumns(String tableName,
			String[] columnNames, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT ").append(Util.getArrayString(columnNames, false)).
					append(" FROM ").append(tableName).append(";");
				results = SQL.executeQuery(query.toString(), connection);
			}
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * MySQL's BETWEEN includes both ends, so bounds 10 and 20 match rows whose key is 10 through
	 * 20; key is inserted without the backticks that orderColumn gets elsewhere.
	 */
	public static List<Map<String, Object>> selectAllColumnsInRange(String tableName, String key,
			Integer lowerBoundValue, Integer upperBoundValue, Connection connection) {
		List<Map<String, Object>> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).
				append(" WHERE ").append(key).append(" BETWEEN ").append(lowerBoundValue).
				append(" AND ").append(upperBoundValue).append(";");
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToMaps(rs);
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * ResultSet form of the inclusive range query; null when isResultSet is false or on failure.
	 */
	public static ResultSet selectAllColumnsInRange(String tableName, String key,
			Integer lowerBoundValue, Integer upperBoundValue, Connection connection, Boolean isResultSet) {
		ResultSet results = null;
		try {
			if(isResultSet) {
				StringBuilder query = new StringBuilder("SELECT * FROM ").append(tableName).
					append(" WHERE ").append(key).append(" BETWEEN ").append(lowerBoundValue).
					append(" AND ").append(upperBoundValue).append(";");
				results = SQL.executeQuery(query.toString(), connection);	
			}
		}
		catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Produces one multi-row statement of the form INSERT INTO t (cols) VALUES (row1),(row2); and
	 * the i < size-1 check puts commas only between groups. Every map must hold the same keys in
	 * the same iteration order as the first, because columns come from row 0 and values from each
	 * map's values(). An empty list runs nothing and returns false.
	 */
	public static Boolean insertRows(String tableName, List<Map<String, Object>> rows, Connection connection) {
		Boolean result = false;
		try {
			if(rows.size() > 0) {
				Object[] columnNames = rows.get(0).keySet().toArray();
				StringBuilder query = new StringBuilder("INSERT INTO ").append(tableName).append(" (").
						append(Util.getArrayString(columnNames, false)).append(") VALUES ");
				for(int i=0; i<rows.size(); i++) {
					Object[] columnValues = rows.get(i).values().toArray();
					query.append("(").append(Util.getArrayString(columnValues, true)).append(")");
					if(i<(rows.size()-1)) {
						query.append(",");
					}
				}
				query.append(";");
				// True means SQL.execute finished without a SQLException, not that a given number
				// of rows was written.
				result = SQL.execute(query.toString(), connection);
			}
		}catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Issues an upsert: the same multi-row INSERT as insertRows followed by ON DUPLICATE KEY
	 * UPDATE with an assignment list built from the first row's column names, so rows whose unique
	 * key already exists are updated and the rest are inserted. An empty list runs nothing and
	 * returns false.
	 */
	public static Boolean updateRows(String tableName, List<Map<String, Object>> rows, Connection connection) {
		Boolean result = false;
		try {
			if(rows.size() > 0) {
				Object[] columnNames = rows.get(0).keySet().toArray();
				StringBuilder query = new StringBuilder("INSERT INTO ").append(tableName).
					append(" (").append(Util.getArrayString(columnNames, false)).append(") VALUES ");
				for(int i=0; i<rows.size(); i++) {
					Object[] columnValues = rows.get(i).values().toArray();
					query.append("(").append(Util.getArrayString(columnValues, true)).append(")");
					if(i<(rows.size()-1)) {
						query.append(",");
					}
				}
				query.append(" ON DUPLICATE KEY UPDATE ").
				append(Util.getArrayWithValuesString(columnNames, false)).
				append(";");
				result = SQL.execute(query.toString(), connection);
			}
		}catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Sends binary values as bound parameters rather than as text. Parameter i+1 receives the i-th
	 * value of bytesMap in its iteration order, so the SET clause built by Util from the same map
	 * must hold one placeholder per entry in that order. The query is built before the try, and
	 * only SQLException is caught and turned into false.
	 */
	public static Boolean updateBytesByConditions(String tableName, Map<String, Object> conditions, Map<String, byte[]> bytesMap, Connection connection) {
		Boolean result = false;
		StringBuilder query = new StringBuilder("UPDATE ").append(tableName).
				append(" SET ").append(Util.getBytesMapWithValuesString(bytesMap, false, true)).append(" WHERE ").
				append(Util.getMapConditionString(conditions));
		// try-with-resources closes the prepared statement whether execute succeeds or throws.
		try (PreparedStatement statement = connection.prepareStatement(query.toString())) {
			Object[] bytesValues = bytesMap.values().toArray();
			for(int i=0; i<bytesMap.size();i++) {
				statement.setBytes(i+1, (byte[]) bytesValues[i]);
			}
			statement.execute();
			result = true;
		}catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Applies one row map as the SET list to every row matching the conditions; how column names
	 * and values are rendered depends on the true and false flags passed to
	 * Util.getMapWithValuesString.
	 */
	public static Boolean updateRowByConditions(String tableName, Map<String, Object> conditions, Map<String, Object> row, Connection connection) {
		Boolean result = false;
		try {
			StringBuilder query = new StringBuilder("UPDATE ").append(tableName).
					append(" SET ").append(Util.getMapWithValuesString(row, true, false)).append(" WHERE ").
					append(Util.getMapConditionString(conditions)).append(";");
			result =  SQL.execute(query.toString(), connection);
			}
		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Runs the same upsert as updateRows inside an explicit transaction. Autocommit is turned off
	 * first, commit follows the statement, an exception triggers rollback, and finally restores
	 * autocommit so the shared connection goes back to its default mode. There is no empty check
	 * here: rows.get(0) on an empty list throws, which is caught, rolled back and returns false.
	 */
	public static Boolean updateRowsByConditions(String tableName, List<Map<String, Object>> rows, Connection connection) {
		Boolean result = false;
		try {
			connection.setAutoCommit(false);
			Object[] columnNames = rows.get(0).keySet().toArray();
			StringBuilder query = new StringBuilder("INSERT INTO ").append(tableName).
				append(" (").append(Util.getArrayString(columnNames, false)).append(") VALUES ");
			for(int i=0; i<rows.size(); i++) {
				Object[] columnValues = rows.get(i).values().toArray();
				query.append("(").append(Util.getArrayString(columnValues, true)).append(")");
				if(i<(rows.size()-1)) {
					query.append(",");
				}
			}
			query.append(" ON DUPLICATE KEY UPDATE ").
			append(Util.getArrayWithValuesString(columnNames, false)).
			append(";");
			result = SQL.execute(query.toString(), connection);
			connection.commit();
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			try {
				connection.rollback();
			} catch (SQLException e1) {
				logger.error(Log.getAllStackTraces(e1));
			}
		} finally {
			try {
				// Runs on success and on failure alike, so later callers of this connection never
				// inherit manual-commit mode.
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				logger.error(Log.getAllStackTraces(e));
			}
		}
		return result;
	}
	
	/**
	 * A DELETE with no WHERE clause removes every row in the table.
	 */
	public static Boolean deleteAllRows(String tableName, Connection connection) {
		Boolean result = false;
		try {
			StringBuilder query = new StringBuilder("DELETE FROM ").append(tableName).append(";");
			result =  SQL.execute(query.toString(), connection);
			}
		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Matches rows by tuple, building DELETE FROM t WHERE (cols) IN ((row1 values),(row2 values));
	 * so every map must share the first row's keys and their order. An empty list runs nothing and
	 * returns false.
	 */
	public static Boolean deleteRows(String tableName, List<Map<String, Object>> rows,
									Connection connection) {
		Boolean result = false;
		try {
			if(rows.size() > 0) {
				Object[] columnNames = rows.get(0).keySet().toArray();
				StringBuilder query = new StringBuilder("DELETE FROM ").
						append(tableName).append(" WHERE ").append("(")
						.append(Util.getArrayString(columnNames, false)).append(")")
						.append(" IN ").append("(");
						for(int i=0; i<rows.size(); i++) {
							Object[] columnValues = rows.get(i).values().toArray();
							query.append("(").append(Util.getArrayString(columnValues, true)).append(")");
							if(i<(rows.size()-1)) {
								query.append(",");
							}
						}
						query.append(");");
				result = SQL.execute(query.toString(), connection);
			}
		}catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * SHOW columns yields one result row per table column, which Util.convertResultSetToList turns
	 * into the returned list of strings.
	 */
	public static List<String> selectColumnNames(String tableName, Connection connection) {
		List<String> results = null;
		try {
			results = new ArrayList<>();
			StringBuilder query = new StringBuilder("SHOW columns FROM ").append(tableName).append(";");	
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			results = Util.convertResultSetToList(rs);	
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	/**
	 * Offset 0 selects the matching row with the highest id.
	 */
	public static String selectLastIdByConditions(String tableName, Map<String, Object> conditions, Connection connection) {
		return selectLastIdByConditions(tableName, conditions, 0, connection);
	}

	/**
	 * The id of the matching row that has offset newer matching rows above it.
	 */
	public static String selectLastIdByConditions(String tableName, Map<String, Object> conditions, Integer offset, Connection connection) {
		String result = null;
		try {
			// Sorting by id descending and skipping offset rows means offset 2 returns the
			// third-highest matching id; an exception leaves the result null.
			StringBuilder query = new StringBuilder("SELECT ").append("id").append(" FROM ").append(tableName).
					append(" WHERE ").append(Util.getMapConditionString(conditions)).
					append(" ORDER BY id DESC LIMIT 1 OFFSET ").append(offset).append(";");
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			result = Util.convertResultSetToString(rs);	
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Starts at 0, so a failed query also reports a count of 0.
	 */
	public static Integer selectAllCount(String tableName, Connection connection) {
		Integer result = 0;
		try {
			StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ").
					append(tableName).append(";");
			ResultSet rs = SQL.executeQuery(query.toString(), connection);
			result = Util.convertResultSetToInteger(rs);	
		}catch(Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
}
