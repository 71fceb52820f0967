/*
 * Builds a Weka dataset from the rows of a data source and turns a single attribute-value map into
 * a Weka instance against an existing header. The dataset conversion selects the data source's
 * input and output mapping columns in mapping order and infers a Weka attribute type for each
 * column from its database type. It then encodes every row as a vector of doubles, builds the
 * header, and writes the inferred types back to the mappings. getAttributes extracts a header list
 * that convertInstanceMapToWekaInstance can then use.
 */
package com.selnenor.dittorulebased.extension;

import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.data.database.MySQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SparseInstance;
import weka.core.Utils;
import weka.experiment.DatabaseUtils;
import weka.experiment.InstanceQueryAdapter;

public class InstanceExtension {

	static Logger logger = LogManager.getLogger(InstanceExtension.class.getName());

	/**
	 * Two connections are in play: the given one reads and updates the mapping records, and a
	 * separately opened one reads the data table and is closed in the finally block. Any exception
	 * is logged and rethrown.
	 */
	public static Instances convertDataSourceToWekaInstances(DataSource dataSource, Connection connection)
			throws Exception {
		Instances results = null;
		Connection dataSourceConnection = null;
		try {
			InstanceQueryAdapter adapter = InstanceQueryAdapterExtension.createNewAdapter();

			List<DataSourceIOMapping> inputMappings = DataSourceIOMapping.getInputMappings(dataSource, connection);
			List<DataSourceIOMapping> outputMappings = DataSourceIOMapping.getOutputMappings(dataSource, connection);

			// Inputs take positions by their key index and outputs follow them, so with 3 inputs
			// an output with key index 0 lands at position 3. Key indexes in each list must run
			// from 0 to size-1, or the array write goes out of range or leaves null names.
			Integer numAttributes = inputMappings.size() + outputMappings.size();
			String[] columnNames = new String[numAttributes];

			for (DataSourceIOMapping inputMapping : inputMappings) {
				columnNames[inputMapping.getKeyIndex()] = inputMapping.getKey();
			}
			for (DataSourceIOMapping outputMapping : outputMappings) {
				columnNames[inputMappings.size() + outputMapping.getKeyIndex()] = outputMapping.getKey();
			}

			dataSourceConnection = MySQL.openConnection(dataSource);

			ResultSet resultSet = MySQL.selectSelectedColumns(dataSource.getDbTableName(), columnNames,
					dataSourceConnection, true);
			ResultSetMetaData md = resultSet.getMetaData();

			// These are parallel arrays indexed by zero-based column. nominalIndexes maps each
			// seen value to its code, and nominalStrings lists the values in code order; both stay
			// null for numeric and date columns.
			int[] attributeTypes = new int[numAttributes];
			Hashtable[] nominalIndexes = new Hashtable[numAttributes];
			ArrayList[] nominalStrings = new ArrayList[numAttributes];

			// JDBC columns are 1-based, hence every i - 1 index.
			for (int i = 1; i <= numAttributes; i++) {
				String columnTypeName = md.getColumnTypeName(i);
				switch (adapter.translateDBColumnType(columnTypeName)) {
				case DatabaseUtils.STRING:
					attributeTypes[i - 1] = Attribute.NOMINAL;
					nominalIndexes[i - 1] = new Hashtable();
					nominalStrings[i - 1] = new ArrayList();
					break;

				case DatabaseUtils.BOOL:
					attributeTypes[i - 1] = Attribute.NOMINAL;
					nominalIndexes[i - 1] = new Hashtable();
					// Booleans are pre-seeded so that false and true line up with the 0.0 and 1.0
					// written for each row.
					nominalIndexes[i - 1].put("false", new Double(0));
					nominalIndexes[i - 1].put("true", new Double(1));

					nominalStrings[i - 1] = new ArrayList();
					nominalStrings[i - 1].add("false");
					nominalStrings[i - 1].add("true");
					break;

				case DatabaseUtils.DOUBLE:
				case DatabaseUtils.BYTE:
				case DatabaseUtils.SHORT:
				case DatabaseUtils.INTEGER:
				case DatabaseUtils.LONG:
				case DatabaseUtils.FLOAT:
					attributeTypes[i - 1] = Attribute.NUMERIC;
					break;

				case DatabaseUtils.TEXT:
					// TEXT columns become Weka STRING attributes but share the nominal dictionary,
					// so each stored double is an index into the string values added when the
					// header is built.
					attributeTypes[i - 1] = Attribute.STRING;
					nominalIndexes[i - 1] = new Hashtable();
					nominalStrings[i - 1] = new ArrayList();
					break;

				case DatabaseUtils.DATE:
				case DatabaseUtils.TIME:
				case DatabaseUtils.TIMESTAMP:
					attributeTypes[i - 1] = Attribute.DATE;
					break;

				default:
					attributeTypes[i - 1] = Attribute.STRING;
					break;
				}
			}

			ArrayList<Instance> instances = new ArrayList<Instance>();
			while (resultSet.next()) {
				double[] vals = new double[numAttributes];

				for (int i = 1; i <= numAttributes; i++) {
					String columnTypeName = md.getColumnTypeName(i);
					switch (adapter.translateDBColumnType(columnTypeName)) {
					case DatabaseUtils.STRING: {
						String str = resultSet.getString(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							// A value seen for the first time gets the current list size as its
							// code, so "a", "b", "a" encode as 0, 1, 0.
							Double index = (Double) nominalIndexes[i - 1].get(str);
							if (index == null) {
								index = new Double(nominalStrings[i - 1].size());
								nominalIndexes[i - 1].put(str, index);
								nominalStrings[i - 1].add(str);
							}
							vals[i - 1] = index;
						}
						break;
					}
					case DatabaseUtils.BOOL: {
						boolean boo = resultSet.getBoolean(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = (boo ? 1.0 : 0.0);
						}
						break;
					}
					case DatabaseUtils.DOUBLE: {
						double dd = resultSet.getDouble(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = dd;
						}
						break;
					}
					case DatabaseUtils.BYTE: {
						byte by = resultSet.getByte(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = by;
						}
						break;
					}
					case DatabaseUtils.SHORT: {
						short sh = resultSet.getShort(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = sh;
						}
						break;
					}
					case DatabaseUtils.INTEGER: {
						int in = resultSet.getInt(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = in;
						}
						break;
					}
					case DatabaseUtils.LONG: {
						long lo = resultSet.getLong(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = lo;
						}
						break;
					}
					case DatabaseUtils.FLOAT: {
						float fl = resultSet.getFloat(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = fl;
						}
						break;
					}
					case DatabaseUtils.DATE: {
						Date date = resultSet.getDate(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							// Dates, times and timestamps are stored as milliseconds since the
							// epoch, which is the numeric form Weka date attributes hold.
							vals[i - 1] = date.getTime();
						}
						break;
					}
					case DatabaseUtils.TEXT: {
						String txt = resultSet.getString(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							Double index = (Double) nominalIndexes[i - 1].get(txt);
							if (index == null) {
								index = new Double(nominalStrings[i - 1].size());
								nominalIndexes[i - 1].put(txt, index);
								nominalStrings[i - 1].add(txt);
							}
							vals[i - 1] = index;
						}
						break;
					}
					case DatabaseUtils.TIME: {
						Time time = resultSet.getTime(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = time.getTime();
						}
						break;
					}
					case DatabaseUtils.TIMESTAMP: {
						Timestamp ts = resultSet.getTimestamp(i);
						if (resultSet.wasNull()) {
							vals[i - 1] = Utils.missingValue();
						} else {
							vals[i - 1] = ts.getTime();
						}
						break;
					}
					default:
						vals[i - 1] = Utils.missingValue();
						break;
					}
				}

				// add instance to dataset
				Instance example = null;
				// The adapter's sparse-data setting picks the instance class, and every row gets
				// weight 1.0.
				if (adapter.getSparseData()) {
					example = new SparseInstance(1.0, vals);
				} else {
					example = new DenseInstance(1.0, vals);
				}
				instances.add(example);
			}

			// The header is built only after all rows are read, because the nominal and string
			// value lists are complete only then. Attribute names come from the result set
			// metadata, passed through the adapter's case handling.
			ArrayList<Attribute> attributeInfo = new ArrayList<Attribute>();
			for (int i = 0; i < numAttributes; i++) {
				String attributeName = adapter.attributeCaseFix(md.getColumnName(i + 1));
				switch (attributeTypes[i]) {
				case Attribute.NUMERIC:
					attributeInfo.add(new Attribute(attributeName));
					break;
				case Attribute.NOMINAL: {
					attributeInfo.add(new Attribute(attributeName, nominalStrings[i]));
					break;
				}
				case Attribute.STRING: {
					// The attribute starts with no values, and they are added in code order, so a
					// stored code n refers to nominalStrings[n].
					Attribute att = new Attribute(attributeName, (List<String>) null);
					attributeInfo.add(att);
					for (int n = 0; n < nominalStrings[i].size(); n++) {
						att.addStringValue((String) nominalStrings[i].get(n));
					}
					break;
				}
				case Attribute.DATE: {
					attributeInfo.add(new Attribute(attributeName, (String) null));
					break;
				}
				default:
					throw new Exception("Unknown attribute type");
				}
			}

			// Rows keep result set order. The class index is the last column, which is the last
			// output mapping when any outputs exist.
			results = new Instances("QueryResult", attributeInfo, instances.size());
			for (int i = 0; i < instances.size(); i++) {
				results.add(instances.get(i));
			}
			results.setClassIndex(results.numAttributes() - 1);

			// update datatype
			for (int i = 0; i < attributeTypes.length; i++) {
				for (DataSourceIOMapping inputMapping : inputMappings) {
					if (inputMapping.getKeyIndex() == i) {
						inputMapping.setDataType(AttributeExtension.convertAttributeType(attributeTypes[i]));
					}
				}
				for (DataSourceIOMapping outputMapping : outputMappings) {
					if (inputMappings.size() + outputMapping.getKeyIndex() == i) {
						outputMapping.setDataType(AttributeExtension.convertAttributeType(attributeTypes[i]));
					}
				}
			}
			DataSourceIOMapping.updateObjects(inputMappings, connection);
			DataSourceIOMapping.updateObjects(outputMappings, connection);

		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			throw e;
		} finally {
			// close database connection, with the result set read from it
			if (dataSourceConnection != null)
				MySQL.closeConnection(dataSourceConnection);
		}
		return results;
	}

	/**
	 * Copies the header in column order. On an exception it logs and returns the list as built so
	 * far instead of throwing.
	 */
	public static List<Attribute> getAttributes(Instances wekaInstances) {
		List<Attribute> results = null;
		try {
			results = new ArrayList<Attribute>();
			for (int i = 0; i < wekaInstances.numAttributes(); i++) {
				results.add(wekaInstances.attribute(i));
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Attributes whose key is absent or null in the map stay missing. A value that fails to
	 * convert is logged and its exception is thrown on to the caller, which tells an unknown
	 * nominal value apart by the message.
	 */
	public static Instance convertInstanceMapToWekaInstance(List<Attribute> attributesHeader,
			Map<String, Object> instanceMap) throws Exception {
		try {
			// A new DenseInstance of this size starts with every value missing.
			DenseInstance instance = new DenseInstance(attributesHeader.size());
			for (Attribute attributeHeader : attributesHeader) {
				String attributeName = attributeHeader.name();
				int attributeType = attributeHeader.type();
				if (instanceMap.get(attributeName) != null) {
					try {
						switch (attributeType) {
						case Attribute.NUMERIC:
							// Going through toString accepts both numbers and numeric strings, so
							// Integer 5 or "5" both become 5.0.
							instance.setValue(attributeHeader, Double.parseDouble(instanceMap.get(attributeName).toString()));
							break;
						case Attribute.NOMINAL:
							// Setting by string looks the value up among the attribute's defined
							// labels. A non-String value fails the cast before that lookup.
							instance.setValue(attributeHeader, (String) instanceMap.get(attributeName));
							break;
						case Attribute.STRING:
							instance.setValue(attributeHeader, (String) (instanceMap.get(attributeName)));
							break;
						case Attribute.DATE:
							// The date is passed as text, so it is parsed with the attribute's
							// date format.
							instance.setValue(attributeHeader, instanceMap.get(attributeName).toString());
							break;
						default:
							throw new Exception("Unknown attribute type");
						}
					} catch (Exception e) {
						// The map's "id" entry identifies the failing record in the log.
						logger.error("instanceMap with id=" + instanceMap.get("id") + " cannot be converted because "
								+ e.getMessage() + "(" + attributeName + ":" + instanceMap.get(attributeName) + ")");
						throw e;
					}
				}
			}

			// The header list must really be an ArrayList for this cast; getAttributes returns
			// one. The last attribute is made the class index.
			Instances wekaDataSet = new Instances("TempDataSet", (ArrayList<Attribute>) attributesHeader, 1);
			wekaDataSet.setClassIndex(wekaDataSet.numAttributes() - 1);

			// The instance is given this one-row dataset as its header but is not added to it.
			instance.setDataset(wekaDataSet);

			return instance;
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			throw e;
		}
	}

}
