/*
 * Trains the models of data source 155 once before the tests, then checks the saved training
 * results and each evaluation path of Evaluating. The paths are a single row, manual evaluation by
 * id range and by limit, and automatic evaluation of given rows; the last three write results back
 * into the alert_evaluation table of source 156. Helpers insert alert rows and read them back over
 * that source's own connection. A process-list count checks that evaluation closes what it opens,
 * and a last test checks that TEXT columns survive conversion to Weka instances.
 */
package com.selnenor.dittorulebased.core;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Database;
import com.selnenor.core.Agent;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.core.Model;
import com.selnenor.core.User;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.database.SQL;
import com.selnenor.dittorulebased.extension.InstanceExtension;
import com.selnenor.logger.Activity;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weka.classifiers.rules.part.ClassifierDecList;
import weka.core.Instances;

/** Training and every evaluation entry point on the example project (lib/example.sql). */
public class EvaluatingTest {

	/**
	 * Opened when the class loads and shared with CustomModelTest; the data source fields below
	 * are read over it at the same moment.
	 */
	public static Connection connection = SQL.openPoolConnection(Database.getDatabaseConfiguration());
	public static DataSource training = DataSource.selectObjectByCondition("id", "155", connection);
	public static DataSource evaluation = DataSource.selectObjectByCondition("id", "156", connection);
	static Activity.STATUS trainingStatus;
	static User user = new User();

	@BeforeAll
	public static void train() {
		// The null check keeps training to one run while the class stays loaded, even if train is
		// called again.
		if (trainingStatus == null) {
			trainingStatus = Training.trainAndSaveAllModels(Model.selectObjectsByConditionWithoutBinary("dataSourceId", "155", connection), connection);
		}
		user.setId("1");
	}

	/**
	 * Only the id, alert type and total_rule_16 vary between alerts; the other columns hold fixed
	 * values.
	 */
	public static Map<String, Object> alert(Integer id, String type, int rule16) {
		Map<String, Object> alert = new HashMap<>();
		alert.put("id", id);
		alert.put("alert_type", type);
		alert.put("total_rule_16", rule16);
		alert.put("total_rule_17", 0);
		alert.put("alert_total_cust", 10000);
		alert.put("emp_owner_branch", -74);
		alert.put("emp_job_title_code", 50);
		return alert;
	}

	/** Inserts alerts with these ids into the evaluation table, unevaluated. */
	public static void insertAlerts(int... ids) {
		Connection evaluationConnection = MySQL.openConnection(evaluation);
		// Clearing the table first leaves only this call's ids, so tests do not see each other's
		// rows.
		SQL.execute("DELETE FROM alert_evaluation", evaluationConnection);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int id : ids) {
			// Even ids become EmployeeSuspiciousActivityAlert and odd ids CustomerActivityAlert,
			// which the tests below expect to come out as yes and no.
			rows.add(alert(id, id % 2 == 0 ? "EmployeeSuspiciousActivityAlert" : "CustomerActivityAlert", 15000));
		}
		assertTrue(MySQL.insertRows("alert_evaluation", rows, evaluationConnection));
		MySQL.closeConnection(evaluationConnection);
	}

	public static Map<Object, Map<String, Object>> evaluatedAlerts() {
		Connection evaluationConnection = MySQL.openConnection(evaluation);
		Map<Object, Map<String, Object>> rows = new HashMap<>();
		for (Map<String, Object> row : MySQL.selectAllColumns("alert_evaluation", evaluationConnection)) {
			// Keys are the id column's values as read, so lookups with int literals rely on that
			// column coming back as Integer.
			rows.put(row.get("id"), row);
		}
		MySQL.closeConnection(evaluationConnection);
		return rows;
	}

	@Test
	void trainingSavesTheModelsEvaluationReads() {
		assertEquals(Activity.STATUS.PASS, trainingStatus);
		Model selected = Model.getSelectedModel(training, connection);
		assertTrue(selected.getIsBestModel() && selected.getIsTrained() && selected.getIsTested());
		// Cross-validation tests every row once, so the total is the 60 rows of source 155.
		assertEquals(60.0, selected.getTotal());
		assertTrue(selected.getAccuracy() > 0.8);
		assertEquals("PART", Model.getExplainedModel(training, connection).getSubType());
		// Index 6 is the seventh attribute of the saved header, the is_fraud class.
		assertEquals("is_fraud", Evaluating.getAttributeHeader(selected).get(6).name());
	}

	@Test
	void constructEvaluationResultGivesClassProbabilitiesAndRule() {
		EvaluationResult result = Evaluating.constructEvaluationResult(alert(7, "EmployeeSuspiciousActivityAlert", 15000),
				Model.getSelectedModel(training, connection), Model.getExplainedModel(training, connection), "1");
		assertEquals("yes", result.getOutputInstanceMap().get("is_fraud"));
		assertEquals(1.0, result.getProbabilitiesMap().get("yes") + result.getProbabilitiesMap().get("no"), 1e-9);
		assertTrue(result.getProbabilitiesMap().get("yes") > 0.5);
		// The explained PART model supplies the rule, whose text names the predicted class after a
		// colon.
		assertTrue(((ClassifierDecList) result.getMatchingRule()).toString().contains(": yes"));
		assertEquals("7", result.getId());
	}

	@Test
	void unknownNominalValueIsHandled() {
		EvaluationResult result = Evaluating.constructEvaluationResult(alert(8, "NoSuchAlert", 15000),
				Model.getSelectedModel(training, connection), Model.getExplainedModel(training, connection), "1");
		// An alert type the training data never had gives an error message as the rule, default
		// probabilities and no output map.
		assertEquals("Value not defined for given nominal attribute!", result.getMatchingRule());
		assertEquals(EvaluationResult.DEFAULT_DOUBLE_VALUE, result.getProbabilitiesMap().get("yes"));
		assertNull(result.getOutputInstanceMap());
	}

	@Test
	void evaluateInstanceUsesTheDataSourcesModels() {
		EvaluationResult result = Evaluating.evaluateInstance(training, alert(9, "CustomerActivityAlert", 15000), user, connection);
		assertEquals("no", result.getOutputInstanceMap().get("is_fraud"));
		assertNotNull(result.getMatchingRule());
	}

	@Test
	void manualEvaluationByRangeWritesTheResultsBack() {
		insertAlerts(1001, 1002, 1003);
		Agent agent = Agent.selectObjectByCondition("id", "1", connection);
		// The range 1001 to 1002 includes both ends, so 1003 stays unevaluated.
		List<EvaluationResult> results = Evaluating.manualEvaluateInstances(agent, training, evaluation, 1001, 1002, user, connection);
		assertEquals(2, results.size());
		Map<Object, Map<String, Object>> rows = evaluatedAlerts();
		assertEquals("no", rows.get(1001).get("is_fraud"));
		assertEquals("yes", rows.get(1002).get("is_fraud"));
		assertNotNull(rows.get(1002).get("probability"));
		assertTrue(rows.get(1002).get("matchingRule").toString().contains(": yes"));
		assertNull(rows.get(1003).get("is_fraud"));
	}

	@Test
	void manualEvaluationByLimitTakesUnevaluatedRowsOnly() {
		insertAlerts(2001, 2002, 2003);
		Agent agent = Agent.selectObjectByCondition("id", "1", connection);
		// The first call takes two of three fresh rows; the second finds only 2003 without a
		// result.
		assertEquals(2, Evaluating.manualEvaluateInstances(agent, training, evaluation, false, 2, 0, user, connection).size());
		assertNull(evaluatedAlerts().get(2003).get("is_fraud"));
		List<EvaluationResult> results = Evaluating.manualEvaluateInstances(agent, training, evaluation, false, 2, 0, user, connection);
		assertEquals(1, results.size());
		assertEquals("2003", results.get(0).getId());
		assertEquals("no", evaluatedAlerts().get(2003).get("is_fraud"));
	}

	@Test
	void autoEvaluationWritesResultsAndMovesTheAgentsCounters() {
		insertAlerts(3001, 3002);
		Agent agent = Agent.selectObjectByCondition("id", "1", connection);
		int outgoing = agent.getOutgoingEvent();
		List<Map<String, Object>> rows = new ArrayList<>(evaluatedAlerts().values());
		// The agent's outgoing counter rises by one per evaluated row.
		assertEquals(2, Evaluating.autoEvaluateInstances(agent, training, evaluation, rows, connection).size());
		assertEquals("yes", evaluatedAlerts().get(3002).get("is_fraud"));
		assertEquals(outgoing + 2, Agent.selectObjectByCondition("id", "1", connection).getOutgoingEvent());
	}

	/** The connections of this database user that the server holds open. */
	static int openConnections() {
		return MySQL.selectAllColumns("information_schema.processlist", connection).size();
	}

	@Test
	void evaluationLeavesNoConnectionOpen() throws Exception {
		insertAlerts(6001, 6002);
		Agent agent = Agent.selectObjectByCondition("id", "1", connection);
		// Counted after the agent is loaded, so only connections opened by the three evaluation
		// calls can change the count.
		int before = openConnections();
		Evaluating.manualEvaluateInstances(agent, training, evaluation, 6001, 6001, user, connection);
		Evaluating.manualEvaluateInstances(agent, training, evaluation, false, 1, 0, user, connection);
		Evaluating.autoEvaluateInstances(agent, training, evaluation, new ArrayList<>(evaluatedAlerts().values()), connection);
		// the server drops a closed connection's thread a moment later
		for (int i = 0; i < 20 && openConnections() != before; i++) {
			// Waits at most 20 × 100 ms = 2 s for the count to settle.
			Thread.sleep(100);
		}
		assertEquals(before, openConnections());
	}

	@Test
	void textColumnsKeepTheirValues() throws Exception {
		// The table gets its own TEXT column so the test does not depend on the example data's
		// column types.
		SQL.execute("CREATE TABLE IF NOT EXISTS text_training (id INT AUTO_INCREMENT PRIMARY KEY, note TEXT, label VARCHAR(8))", connection);
		SQL.execute("DELETE FROM text_training", connection);
		SQL.execute("INSERT INTO text_training (note, label) VALUES ('first note', 'yes'), ('second note', 'no')", connection);
		DataSource source = DataSource.selectObjectByCondition("id", "155", connection);
		source.setName("text source");
		source.setDbTableName("text_training");
		// A copy of source 155 is pointed at the new table and found again by name for its id.
		assertTrue(DataSource.insertObject(source, connection));
		source = DataSource.selectObjectByCondition(DataSource.NAME, "text source", connection);
		for (String[] key : new String[][] {{"note", "I"}, {"label", "O"}}) {
			DataSourceIOMapping mapping = new DataSourceIOMapping();
			mapping.setDataSourceId(source.getId());
			mapping.setKey(key[0]);
			mapping.setKeyIndex(0);
			mapping.setType(key[1]);
			assertTrue(DataSourceIOMapping.insertObject(mapping, connection));
		}
		try {
			Instances instances = InstanceExtension.convertDataSourceToWekaInstances(source, connection);
			assertEquals("first note", instances.get(0).stringValue(0));
			assertEquals("second note", instances.get(1).stringValue(0));
		} finally {
			DataSourceIOMapping.deleteObjectsByCondition(DataSourceIOMapping.DATA_SOURCE_ID, source.getId(), connection);
			DataSource.deleteObjectsByCondition("id", source.getId(), connection);
		}
	}
}
