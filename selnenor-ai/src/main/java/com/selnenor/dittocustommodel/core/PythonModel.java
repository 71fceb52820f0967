/*
 * Trains, tests and evaluates a model through CustomPythonHandler. Training and testing read the
 * data source's whole table over that source's own connection, split it at the index
 * getTrainingSize gives, and send rows through buildRequest. Training keeps the returned state in
 * mainFile and inserts or updates the model row. Testing sends that state back with the held-out
 * rows and only updates the row, so a model must be trained and saved first. Each public method
 * logs a failure and returns instead of throwing.
 */
package com.selnenor.dittocustommodel.core;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Application;
import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A model trained, tested and evaluated by a Python module (the model's path) through the Python
 * model service, and stored in the model table like the others: mainFile holds the trained state
 * that the service returns. The first (1 - testingSize) of the data source's rows train it, the
 * rest test it.
 */
public class PythonModel extends Model {

	static Logger logger = LogManager.getLogger(PythonModel.class.getName());

	public static PythonModel trainAndSaveModel(PythonModel model, String[] importedLibraries, Connection connection) {
		try {
			List<Map<String, Object>> rows = selectRows(DataSource.selectObjectByCondition("id", model.getDataSourceId(), connection));
			Map<String, Object> response = CustomPythonHandler.callApi(
					CustomPythonHandler.generateTrainingApiUrl(Application.getApplicationConfiguration()),
					CustomPythonHandler.buildRequest(model, importedLibraries, rows.subList(0, getTrainingSize(model, rows)), connection));
			// The service must answer with its trained state as Base64 text under "model".
			model.setMainFile(Base64.getDecoder().decode((String) response.get("model")));
			model.setSecondaryFile(new byte[0]);
			model.setIsTrained(true);
			// resetImportantModels runs only for a model whose best-model flag was never set; a
			// model that already carries the flag skips that call.
			if (model.getIsBestModel() == null) {
				Model.resetImportantModels(model);
			}
			if (model.getIsTested() == null) {
				model.setIsTested(false);
			}
			model.setLastUpdatedUserId(model.getCreatedUserId());
			model.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
			// A model without an id is new and gets inserted; one with an id overwrites its saved
			// row.
			if (model.getId() == null) {
				Model.insertObject(model, connection);
			} else {
				Model.updateObject(model, connection);
			}
		} catch (Exception e) {
			logger.error(e.getMessage() + Log.getAllStackTraces(e));
		}
		return model;
	}

	/**
	 * Evaluates the testing rows and counts the predictions that equal their output column.
	 */
	public static PythonModel testAndSaveModel(PythonModel model, DataSource dataSource, String[] importedLibraries, Connection connection) {
		try {
			List<Map<String, Object>> rows = selectRows(dataSource);
			// The testing rows start where trainAndSaveModel's slice ended, so testing sees only
			// rows the service did not train on, as long as the table and testing size stay the
			// same between the calls.
			List<Map<String, Object>> testingRows = rows.subList(getTrainingSize(model, rows), rows.size());
			List<EvaluationResult> results = CustomPythonHandler.evaluateInstances(model, importedLibraries, testingRows, model.getCreatedUserId(), connection);
			double correct = 0;
			for (int i = 0; i < results.size(); i++) {
				for (Map.Entry<String, Object> output : results.get(i).getOutputInstanceMap().entrySet()) {
					// Both sides are compared as text: the predicted string against String.valueOf
					// of the row's value. Each result holds one output entry, so correct never
					// exceeds the result count.
					if (output.getValue().equals(String.valueOf(testingRows.get(i).get(output.getKey())))) {
						correct++;
					}
				}
			}
			model.setCorrect(correct);
			model.setIncorrect(results.size() - correct);
			model.setTotal((double) results.size());
			// With no testing rows, accuracy is set to 0 instead of the NaN that 0.0 / 0 would
			// give.
			model.setAccuracy(results.isEmpty() ? 0 : correct / results.size());
			model.setIsTested(true);
			model.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
			Model.updateObject(model, connection);
		} catch (Exception e) {
			logger.error(e.getMessage() + Log.getAllStackTraces(e));
		}
		return model;
	}

	public static List<EvaluationResult> evaluateInstance(PythonModel model, List<Map<String, Object>> instances, String[] importedLibraries, Connection connection) {
		List<EvaluationResult> results = null;
		try {
			results = CustomPythonHandler.evaluateInstances(model, importedLibraries, instances, model.getCreatedUserId(), connection);
		} catch (Exception e) {
			logger.error(e.getMessage() + Log.getAllStackTraces(e));
		}
		return results;
	}

	private static int getTrainingSize(Model model, List<Map<String, Object>> rows) {
		// Example: 11 rows and testing size 0.2 give round(11 × 0.8) = round(8.8) = 9 training
		// rows and 2 testing rows.
		double testingSize = model.getTestingSize() == null ? DEFAULT_TESTING_SIZE : model.getTestingSize();
		return (int) Math.round(rows.size() * (1 - testingSize));
	}

	private static List<Map<String, Object>> selectRows(DataSource dataSource) {
		Connection dataSourceConnection = MySQL.openConnection(dataSource);
		List<Map<String, Object>> rows = MySQL.selectAllColumns(dataSource.getDbTableName(), dataSourceConnection);
		MySQL.closeConnection(dataSourceConnection);
		return rows;
	}

}
