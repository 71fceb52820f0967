/*
 * Starts the Python model service script from stubs/ as a child process for this class and drives
 * it two ways. One path goes through Evaluating for a CUSTOM model selected on a copied data
 * source; the other calls PythonModel's train, test and evaluate steps directly. The tests share
 * EvaluatingTest's connection and alert rows. The service is stopped mid-test to check that a dead
 * service yields null quickly.
 */
package com.selnenor.dittocustommodel.core;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.core.Model;
import com.selnenor.core.User;
import com.selnenor.dittorulebased.core.Evaluating;
import com.selnenor.dittorulebased.core.EvaluatingTest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Custom and Python models through the stand-in Python model service (stubs/). */
class CustomModelTest {

	/**
	 * Reading this field loads EvaluatingTest, whose static fields open the pool connection and
	 * load data sources 155 and 156.
	 */
	static Connection connection = EvaluatingTest.connection;
	static Process service;

	@BeforeAll
	static void startService() throws Exception {
		// The script path is relative, so tests must run from the module directory; inheritIO
		// sends the script's output to the test log.
		service = new ProcessBuilder("python3", "stubs/python_model_service.py").inheritIO().start();
		// There is no readiness check; the pause gives the service time to start listening.
		Thread.sleep(1500);
	}

	@AfterAll
	static void stopService() {
		service.destroy();
	}

	static <T extends Model> T model(T model, String dataSourceId, String subType, String path) {
		model.setDataSourceId(dataSourceId);
		model.setName(subType);
		model.setType("RULE");
		model.setSubType(subType);
		model.setPath(path);
		model.setTestingSize(0.2);
		Model.resetImportantModels(model);
		model.setIsTrained(false);
		model.setIsTested(false);
		model.setCreatedUserId("test");
		model.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
		model.setLastUpdatedUserId("test");
		model.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
		return model;
	}

	@Test
	void selectedCustomModelEvaluatesThroughItsModule() throws Exception {
		DataSource training = DataSource.selectObjectByCondition("id", "155", connection);
		training.setName("custom alerts");
		training.setProjectId("3");
		DataSource.insertObject(training, connection);
		// The copy of source 155 is found again by its new name to learn its id.
		DataSource custom = DataSource.selectObjectByCondition(DataSource.NAME, "custom alerts", connection);
		// Copying the training mappings gives the new source the same columns, which buildRequest
		// sends.
		for (DataSourceIOMapping mapping : DataSourceIOMapping.getAllMappings(EvaluatingTest.training, connection)) {
			mapping.setDataSourceId(custom.getId());
			DataSourceIOMapping.insertObject(mapping, connection);
		}
		Model model = model(new Model(), custom.getId(), "CUSTOM", "lib/python/custom_fraud_rule.py");
		model.setIsSelectedModel(true);
		Model.insertObject(model, connection);
		User user = new User();
		user.setId("1");

		EvaluationResult result = Evaluating.evaluateInstance(custom, EvaluatingTest.alert(5, "EmployeeSuspiciousActivityAlert", 9000), user, connection);
		assertEquals("yes", result.getOutputInstanceMap().get("is_fraud"));
		assertEquals(0.9, result.getProbabilitiesMap().get("yes"));
		// The id comes from the alert's id column, converted to text.
		assertEquals("5", result.getId());

		service.destroy();
		// Waiting for exit makes sure nothing listens when the next call is made. The bound then
		// checks that a dead service fails within the 5 s connect timeout plus slack, not the 60 s
		// request timeout.
		service.waitFor();
		long start = System.currentTimeMillis();
		assertNull(Evaluating.evaluateInstance(custom, EvaluatingTest.alert(6, "CustomerActivityAlert", 9000), user, connection));
		assertTrue(System.currentTimeMillis() - start < 10000);
		startService();
	}

	@Test
	void pythonModelTrainsTestsAndEvaluates() {
		PythonModel model = PythonModel.trainAndSaveModel(model(new PythonModel(), "103", "PYTHON_RISE_CLASIFIER", "lib\\python\\ditto_java_api.py"), new String[] {"import sys", "import numpy as np"}, connection);
		assertNotNull(model.getId());
		assertTrue(model.getIsTrained());
		model = PythonModel.testAndSaveModel(model, DataSource.selectObjectByCondition("id", "103", connection), null, connection);
		Model saved = Model.selectObjectByCondition("id", model.getId(), connection);
		// Total counts only the held-out share of source 103.
		assertEquals(10.0, saved.getTotal());
		assertEquals(saved.getCorrect() / 10, saved.getAccuracy(), 1e-9);
		assertNotNull(saved.getMainFile());

		List<EvaluationResult> results = PythonModel.evaluateInstance(model, List.of(Map.of("id", 1, "TRANSACTION_AMT", 1450059, "TRAN_CODE", "TC_2822",
				"CHANNEL", "Internet", "DAY_OF_WK", "SATURDAY", "TIME_OF_DAY", "LATE NIGHT")), null, connection);
		Map<String, Double> probabilities = results.get(0).getProbabilitiesMap();
		assertEquals(1.0, probabilities.get("yes") + probabilities.get("no"), 1e-9);
		assertEquals(probabilities.get("yes") > 0.5 ? "yes" : "no", results.get(0).getOutputInstanceMap().get("IS_FRAUD"));
	}
}
