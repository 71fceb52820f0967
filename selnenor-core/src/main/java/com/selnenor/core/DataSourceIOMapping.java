/*
 * Maps rows of the data_source_io_mapping table to and from DataSourceIOMapping beans through the
 * static MySQL helper. Every read goes through selectAllColumns or selectAllColumnsByConditions,
 * and each returned row map becomes a bean via convertMapToObject. Every insert, update and delete
 * first turns its beans into row maps with convertObjectToMap, then hands the list to MySQL in a
 * single call. Each method takes the caller's Connection, catches any Exception, logs it, and
 * returns an empty list, null or false instead of throwing. getAllMappings, getInputMappings and
 * getOutputMappings narrow the query to one data source, optionally by input or output type.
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
 * Each instance holds one row. The static methods hold no state between calls apart from the
 * shared logger.
 */
public class DataSourceIOMapping {
	/**
	 * One logger is shared by all static methods. Every caught exception goes to error level with
	 * its full stack trace, and each write outcome goes to debug level.
	 */
	static Logger logger = LogManager.getLogger(DataSourceIOMapping.class.getName());
	
	// ###################### Constants ###########################
		
	public static final String TABLE_NAME	= "data_source_io_mapping";
	/**
	 * These strings are both the column names sent as conditions and the keys read back from each
	 * row map, so renaming one changes the SQL column it targets.
	 */
	public static final String DATA_SOURCE_ID	= "dataSourceId";
	public static final String KEY	= "key";
	public static final String KEY_INDEX	= "keyIndex";
	public static final String DATA_TYPE	= "dataType";
	public static final String TYPE	= "type";
	
	/**
	 * The single-letter values in these two constants are what getInputMappings and
	 * getOutputMappings match against the type column.
	 */
	public static final String INPUT_MAPPING_TYPE = "I";
	public static final String OUTPUT_MAPPING_TYPE = "O";
	
	// ###################### Properties ###########################
	private String dataSourceId;
	private String key;
	/**
	 * This is an Integer rather than an int, so a row with no index can be held as null.
	 */
	private Integer keyIndex;
	private String dataType;	// See MasterCode for valid values
	private String type;		// See MasterCode for valid values
	
	// ###################### Getters/Setters ###########################
	public String getDataSourceId() {
		return dataSourceId;
	}
	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Integer getKeyIndex() {
		return keyIndex;
	}
	public void setKeyIndex(Integer keyIndex) {
		this.keyIndex = keyIndex;
	}
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}	
	
	// ###################### Methods ###########################	
	// Gets		
	public static List<DataSourceIOMapping> selectAllObjects(Connection connection) {		
		// The list is created before the query runs, so a failed query still returns an empty,
		// non-null list.
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
		try {
			List<Map<String, Object>> maps = MySQL.selectAllColumns(TABLE_NAME, connection);
			for (Map<String, Object> map : maps) {
				results.add(convertMapToObject(map));
			}			
		} catch (Exception e) {
			// A failure part way through the loop keeps the beans already added, so the caller can
			// get a partial list with no sign of the error except the log.
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
		
	// Gets		
		
	public static DataSourceIOMapping selectObjectByCondition(String key, Object value, Connection connection) {		
		// Builds a one-entry condition map, so only a single column is tested. For example, key
		// "dataSourceId" with value 7 gives {dataSourceId=7}.
		DataSourceIOMapping result = null;
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put(key, value);
			List<Map<String, Object>> maps = MySQL.selectAllColumnsByConditions(TABLE_NAME, conditions, connection);	
			// Only the first row the helper returns is used, and any further matches are ignored.
			// With no match the result stays null.
			if (maps.size() > 0) {
				result = convertMapToObject(maps.get(0));
			}						
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	public static List<DataSourceIOMapping> selectObjectsByCondition(String key, Object value, Connection connection) {		
		// This is the list form of the single-key lookup: every matching row becomes a bean in the
		// order the helper returns them.
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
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
	
	public static DataSourceIOMapping selectObjectByCondition(Map<String,Object> conditions, Connection connection) {		
		// The caller's condition map is passed on as is, so all of its entries take part in the
		// match.
		DataSourceIOMapping result = null;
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
	
	public static List<DataSourceIOMapping> selectObjectsByCondition(Map<String,Object> conditions, Connection connection) {		
		// Returns every row matching all entries of the caller's map. This overload backs
		// getInputMappings and getOutputMappings.
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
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
	
	// Inserts
	public static Boolean insertObject(DataSourceIOMapping object, Connection connection) {		
		// The result starts as false so that a thrown exception, or a failure reported by
		// MySQL.insertRows, both end up as false.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.insertRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			// The outcome is logged after the try block and reads the dataSourceId and key from
			// the bean passed in.
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+" has been succesfully inserted.");
		} else {
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+" has been not succesfully inserted.");
		}
		return result;
	}
	
	// Inserts
	public static Boolean insertObjects(List<DataSourceIOMapping> objects, Connection connection) {		
		// All beans are converted first and then sent in one insertRows call, so the returned flag
		// covers the whole batch rather than each row.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (DataSourceIOMapping object : objects) {
				Map<String,Object> map = convertObjectToMap(object);
				maps.add(map);
			}			
			result = MySQL.insertRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been succesfully inserted.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+" has been not succesfully inserted.");
		}
		return result;
	}
	
	// Updates
	public static Boolean updateObject(DataSourceIOMapping object, Connection connection) {		
		// The row map carries all five fields, so how the target row is found and which columns
		// are set is decided by MySQL.updateRows.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.updateRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+ " has been succesfully updated.");
		} else {
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+ " has been not succesfully updated.");
		}
		return result;
	}
	
	// Updates
	public static Boolean updateObjects(List<DataSourceIOMapping> objects, Connection connection) {		
		// As with insertObjects, the whole list goes to updateRows in one call and yields one flag
		// for the batch.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (DataSourceIOMapping object : objects) {
				Map<String,Object> map = convertObjectToMap(object);
				maps.add(map);
			}			
			result = MySQL.updateRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+ " has been succesfully updated.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+ " has been not succesfully updated.");
		}
		return result;
	}
	
	// Deletes
	public static Boolean deleteObject(DataSourceIOMapping object, Connection connection) {		
		// The bean is turned into a full five-field map before deleting, so the row match rests on
		// how MySQL.deleteRows uses those entries, null ones included.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			Map<String,Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+ " has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" "+DataSourceIOMapping.DATA_SOURCE_ID+"="+object.getDataSourceId()+" and "+DataSourceIOMapping.KEY+"="+object.getKey()+ " has been not succesfully deleted.");
		}
		return result;
	}
	
	// Deletes
	public static Boolean deleteObjects(List<DataSourceIOMapping> objects, Connection connection) {		
		// One deleteRows call covers all beans, and the logged size is the input list's size, not
		// a count of deleted rows.
		Boolean result = false;
		try {
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (DataSourceIOMapping object : objects) {
				Map<String,Object> map = convertObjectToMap(object);
				maps.add(map);
			}			
			result = MySQL.deleteRows(TABLE_NAME, maps, connection);			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		if (result) {
			logger.debug(TABLE_NAME+" size="+objects.size()+ " has been succesfully deleted.");
		} else {
			logger.debug(TABLE_NAME+" size="+objects.size()+ " has been not succesfully deleted.");
		}
		return result;
	}
	
	public static Boolean deleteObjectsByCondition(Map<String,Object> conditions, Connection connection) {		
		// The caller's condition map is passed in place of a row map, so deleteRows uses exactly
		// the given entries. For example, {dataSourceId=7} targets every mapping of that data
		// source.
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
	
	public static Boolean deleteObjectsByCondition(String key, Object value, Connection connection) {		
		// Wraps one key and value into a condition map and follows the same path as the map
		// overload.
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
	
	public static List<DataSourceIOMapping> getAllMappings(DataSource dataSource, Connection connection) {
		// If dataSource is null, the getId call throws inside the try, and the method logs it and
		// returns the empty list.
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
		try {
			results = DataSourceIOMapping.selectObjectsByCondition(DataSourceIOMapping.DATA_SOURCE_ID,dataSource.getId(),connection);				
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	public static List<DataSourceIOMapping> getInputMappings(DataSource dataSource, Connection connection) {
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
		try {
			// An anonymous HashMap subclass fills in two conditions. For a data source whose id is
			// 7 this gives {dataSourceId=7, type=I}, so only input mappings of that source come
			// back.
			results = DataSourceIOMapping.selectObjectsByCondition(new HashMap<String,Object>(){{
				put(DataSourceIOMapping.DATA_SOURCE_ID,dataSource.getId());
				put(DataSourceIOMapping.TYPE,DataSourceIOMapping.INPUT_MAPPING_TYPE);			
			}},connection);					
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	public static List<DataSourceIOMapping> getOutputMappings(DataSource dataSource, Connection connection) {
		List<DataSourceIOMapping> results = new ArrayList<DataSourceIOMapping>();
		try {
			// Same as getInputMappings but with type O. For id 7 the conditions become
			// {dataSourceId=7, type=O}.
			results = DataSourceIOMapping.selectObjectsByCondition(new HashMap<String,Object>(){{
				put(DataSourceIOMapping.DATA_SOURCE_ID,dataSource.getId());
				put(DataSourceIOMapping.TYPE,DataSourceIOMapping.OUTPUT_MAPPING_TYPE);			
			}},connection);					
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}
	
	private static DataSourceIOMapping convertMapToObject(Map<String,Object> map) {		
		// The bean is created before any field is read. If a field read throws, the exception is
		// logged and a bean with only the earlier fields set is returned, not null.
		DataSourceIOMapping result = null;
		try {
			result = new DataSourceIOMapping();						
			// toString is used so that a non-string id column still becomes a String. A missing
			// dataSourceId throws here and leaves every field null.
			result.setDataSourceId(map.get(DATA_SOURCE_ID).toString());
			result.setKey((String)map.get(KEY));
			// A direct cast means the keyIndex value must already be an Integer. Any other numeric
			// type throws ClassCastException, which is caught, and the rest of the fields are then
			// left unset.
			result.setKeyIndex((Integer)map.get(KEY_INDEX));
			result.setDataType((String)map.get(DATA_TYPE));
			result.setType((String)map.get(TYPE));			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	private static Map<String,Object> convertObjectToMap(DataSourceIOMapping object) {		
		Map<String,Object> result = null;
		try {
			// Null fields are still put into the map as null values, so the map always has all
			// five keys.
			result = new HashMap<String,Object>();
			result.put(DATA_SOURCE_ID, object.getDataSourceId());
			result.put(KEY, object.getKey());
			result.put(KEY_INDEX, object.getKeyIndex());
			result.put(DATA_TYPE, object.getDataType());
			result.put(TYPE, object.getType());			
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
}
