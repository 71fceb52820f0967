/*
 * Holds one evaluated instance (its input and output attribute maps, class probabilities and
 * matching rule, plus the audit fields it inherits) and writes such records to a database table.
 * Every insert and update method first flattens each record into one column map through
 * convertObjectToMap. It then hands the rows, the table name from the given DataSource and the
 * caller's Connection to a MySQL helper. The Connection is neither opened nor closed here. Any
 * exception is logged and the method returns false.
 */
package com.selnenor.ai;

import com.selnenor.configuration.Log;
import com.selnenor.core.AuditableRecords;
import com.selnenor.core.DataSource;
import com.selnenor.data.database.MySQL;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EvaluationResult extends AuditableRecords {

	static Logger logger = LogManager.getLogger(EvaluationResult.class.getName());

	public final static Double DEFAULT_DOUBLE_VALUE = -1.0;
	public final static Double MINIMUM_PROBABILTY_VALUE = 0.0;
	public final static Double MAXIMUM_PROBABILTY_VALUE = 1.0;

	/**
	 * Column keys written by convertObjectToMap: id takes the record's id, probability the
	 * probability looked up for the predicted class, and matchingRule the rule object.
	 */
	public final static String DEFAULT_PRIMARY_KEY = "id";
	public final static String INSTANCE = "instance";
	public final static String PROBABILITY = "probability";
	public final static String MATCHING_RULE = "matchingRule";

	private String id;
	private Object instance;
	/**
	 * Attribute name to value; every entry becomes a column of the stored row.
	 */
	private Map<String, Object> inputInstanceMap;
	/**
	 * Its first value, read as a String, is the predicted class used to pick the probability; its
	 * entries also become columns and overwrite input entries with the same name.
	 */
	private Map<String, Object> outputInstanceMap;
	/**
	 * Class name to probability, looked up with the predicted class after single quotes are
	 * stripped from it.
	 */
	private Map<String, Double> probabilitiesMap;
	private Object matchingRule;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public Map<String, Object> getInputInstanceMap() {
		return inputInstanceMap;
	}

	public void setInputInstanceMap(Map<String, Object> inputInstanceMap) {
		this.inputInstanceMap = inputInstanceMap;
	}

	public Map<String, Object> getOutputInstanceMap() {
		return outputInstanceMap;
	}

	public void setOutputInstanceMap(Map<String, Object> outputInstanceMap) {
		this.outputInstanceMap = outputInstanceMap;
	}

	public Map<String, Double> getProbabilitiesMap() {
		return probabilitiesMap;
	}

	public void setProbabilitiesMap(Map<String, Double> probabilitiesMap) {
		this.probabilitiesMap = probabilitiesMap;
	}

	public Object getMatchingRule() {
		return matchingRule;
	}

	public void setMatchingRule(Object matchingRule) {
		this.matchingRule = matchingRule;
	}

	/**
	 * Converts one record and inserts it as a single row into the DataSource's table, returning
	 * the helper's result.
	 */
	public static Boolean insertObject(EvaluationResult object, DataSource evaluationDataSource, Connection connection) {
		Boolean result = false;

		try {
			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.insertRows(evaluationDataSource.getDbTableName(), maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
	
	/**
	 * All rows go to the helper in one call; an empty list passes an empty row list on.
	 */
	public static Boolean insertObjects(List<EvaluationResult> objects, DataSource evaluationDataSource, Connection connection) {
		Boolean result = false;

		try {
			List<Map<String, Object>> maps = new ArrayList<>();
			for (EvaluationResult object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				if (map != null)
					maps.add(map);
			}
			result = MySQL.insertRows(evaluationDataSource.getDbTableName(), maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	/**
	 * Row matching is left to the helper; unlike the insert methods, the DataSource comes first in
	 * the argument order.
	 */
	public static Boolean updateObject(DataSource evaluationDataSource, EvaluationResult object, Connection connection) {
		Boolean result = false;

		try {
			List<Map<String, Object>> maps = new ArrayList<>();
			Map<String, Object> map = convertObjectToMap(object);
			maps.add(map);
			result = MySQL.updateRows(evaluationDataSource.getDbTableName(), maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
	
	public static Boolean updateObjects(DataSource evaluationDataSource, List<EvaluationResult> objects, Connection connection) {
		Boolean result = false;

		try {
			List<Map<String, Object>> maps = new ArrayList<>();
			for (EvaluationResult object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				if (map != null)
					maps.add(map);
			}
			result = MySQL.updateRows(evaluationDataSource.getDbTableName(), maps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
	
	/**
	 * The given conditions pick the rows to change and the converted map supplies the new values.
	 */
	public static Boolean updateObjectByConditions(DataSource evaluationDataSource, EvaluationResult object, Map<String, Object> conditions, Connection connection) {
		Boolean result = false;

		try {
			Map<String, Object> map = convertObjectToMap(object);
			result = MySQL.updateRowByConditions(evaluationDataSource.getDbTableName(), conditions, map, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
	
	/**
	 * Takes no conditions argument: only the converted rows are passed to updateRowsByConditions.
	 */
	public static Boolean updateObjectsByConditions(DataSource evaluationDataSource, List<EvaluationResult> objects, Connection connection) {
		Boolean result = false;

		try {
			List<Map<String, Object>> rowMaps = new ArrayList<>();
			for (EvaluationResult object : objects) {
				Map<String, Object> map = convertObjectToMap(object);
				if (map != null)
					rowMaps.add(map);
			}
			result = MySQL.updateRowsByConditions(evaluationDataSource.getDbTableName(), rowMaps, connection);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	private static Map<String, Object> convertObjectToMap(EvaluationResult object) {
		Map<String, Object> result = null;

		try {
			// A throw part way through gives null, not the entries put so far: the single-row
			// methods then fail, and the batch methods leave that row out.
			result = new HashMap<>();
			// Order matters: output entries overwrite input ones with the same key, and the id,
			// probability, rule and audit entries put after them overwrite both, so an input
			// attribute named id is replaced by the record's id.
			result.putAll(object.getInputInstanceMap());
			result.putAll(object.getOutputInstanceMap());
			result.put(DEFAULT_PRIMARY_KEY, object.getId());
			// Example: outputInstanceMap {class='yes'} gives yes, and probabilitiesMap {yes=0.8,
			// no=0.2} then puts 0.8; a class absent from probabilitiesMap puts null. With several
			// output entries the first in the map's iteration order is used, and an empty map or a
			// non-String value throws.
			String outputClassification = ((String) object.getOutputInstanceMap().values().toArray()[0]).replaceAll("'", "");
			result.put(PROBABILITY, object.getProbabilitiesMap().get(outputClassification));
			result.put(MATCHING_RULE, object.getMatchingRule());
			// The audit values come from AuditableRecords and are stored under these fixed column
			// names.
			result.put("createdUserId", object.getCreatedUserId());
			result.put("createdTimestamp", object.getCreatedTimestamp());
			result.put("lastUpdatedUserId", object.getLastUpdatedUserId());
			result.put("lastUpdatedTimestamp", object.getLastUpdatedTimestamp());
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = null;
		}

		return result;
	}

}
