/*
 * Runs the core record classes and MySQL helpers against a live database through one pooled
 * connection, opened once when the class loads and also used by DirectoryTest and SecurityTest.
 * Each test inserts its own rows, reads them back through the record classes and deletes them, so
 * a failed assertion can leave rows behind for the next run. Some tests depend on seeded data
 * source rows with ids 155 and 156 and on a selnenor_source_db schema.
 */
package com.selnenor;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Database;
import com.selnenor.core.Agent;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.core.Model;
import com.selnenor.core.Role;
import com.selnenor.core.User;
import com.selnenor.core.UserRoleMapping;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.database.SQL;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Records of the core tables stored, read, updated and deleted through MySQL against MariaDB. */
class RecordsTest {

	/**
	 * Static, so it is opened once at class initialization and shared; other test classes reach it
	 * as RecordsTest.connection.
	 */
	static Connection connection = SQL.openPoolConnection(Database.getDatabaseConfiguration());

	/**
	 * Fills the four audit fields with user "test" and one shared timestamp, and returns the same
	 * object so it can wrap a constructor call.
	 */
	static <T extends com.selnenor.core.AuditableRecords> T audited(T record) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		record.setCreatedUserId("test");
		record.setCreatedTimestamp(now);
		record.setLastUpdatedUserId("test");
		record.setLastUpdatedTimestamp(now);
		return record;
	}

	@Test
	void userAndRoleRoundTrip() {
		assertTrue(MySQL.isConnectionValid(connection));
		User user = audited(new User());
		// An apostrophe and a backslash must survive the insert and come back unchanged.
		user.setFirstName("O'Brien");
		user.setLastName("back\\slash");
		user.setEmail("records@test.example");
		user.setUserName("records@test.example");
		user.setStatus("A");
		user.setType("I");
		user.setIsRemembered(null);
		assertTrue(User.insertObject(user, connection));
		assertNotNull(user.getId());

		User read = User.selectObjectByCondition(User.EMAIL, "records@test.example", connection);
		assertEquals("O'Brien", read.getFirstName());
		assertEquals("back\\slash", read.getLastName());
		// Never set, yet it must read back as 0.
		assertEquals(0, read.getMaximumAttemptedLogin());
		assertEquals("records@test.example", read.getUserName());
		// The timestamp must round-trip exactly, milliseconds included.
		assertEquals(user.getCreatedTimestamp(), read.getCreatedTimestamp());

		read.setStatus("D");
		assertTrue(User.updateObject(read, connection));
		assertEquals("D", User.selectObjectByCondition("id", user.getId(), connection).getStatus());
		// a null condition value selects IS NULL
		assertTrue(User.selectObjectsByCondition(new HashMap<String, Object>() {{
			// Exactly one row must satisfy both conditions together.
			put(User.EMAIL, "records@test.example");
			put(User.GUID, null);
		}}, connection).size() == 1);

		Role role = audited(new Role());
		role.setName("RECORDS_ROLE");
		role.setType("I");
		role.setStatus("A");
		assertTrue(Role.insertObject(role, connection));
		UserRoleMapping mapping = new UserRoleMapping();
		mapping.setUserId(user.getId());
		mapping.setRoleId(role.getId());
		assertTrue(UserRoleMapping.insertObject(mapping, connection));
		// The role is found through the mapping just inserted; once the mapping is deleted,
		// getAllRoles finds none.
		List<Role> roles = UserRoleMapping.getInternalRoles(user, connection);
		assertEquals("RECORDS_ROLE", roles.get(0).getName());

		assertTrue(UserRoleMapping.deleteObject(mapping, connection));
		assertTrue(UserRoleMapping.getAllRoles(user, connection).isEmpty());
		assertTrue(User.deleteObjectsByCondition("id", user.getId(), connection));
		assertNull(User.selectObjectByCondition("id", user.getId(), connection));
	}

	@Test
	void modelKeepsItsFilesAndFlags() {
		DataSource dataSource = audited(new DataSource());
		dataSource.setProjectId("1");
		dataSource.setName("records");
		dataSource.setStatus("A");
		assertTrue(DataSource.insertObject(dataSource, connection));
		// Re-read by name so dataSource carries the id it was stored under.
		dataSource = DataSource.selectObjectByCondition(DataSource.NAME, "records", connection);

		Model model = audited(new Model());
		model.setDataSourceId(dataSource.getId());
		model.setName("records model");
		model.setType(Model.RULE_MODEL_TYPE);
		model.setSubType("PART");
		// Only this model is flagged best; other below leaves the flags unset, so getBestModel has
		// one candidate to choose.
		model.setIsBestModel(true);
		model.setIsSelectedModel(false);
		model.setIsExplainedModel(true);
		model.setIsTrained(false);
		model.setIsTested(false);
		model.setAccuracy(0.75);
		model.setMainFile(new byte[] {1, 2, 3});
		model.setSecondaryFile(new byte[] {4});
		model.setAttributesHeader(new byte[] {5, 6});
		assertTrue(Model.insertObject(model, connection));

		// another model of the same data source and subType, its flags unset (written as 0)
		Model other = audited(new Model());
		other.setDataSourceId(dataSource.getId());
		other.setName("other model");
		other.setSubType("PART");
		other.setMainFile(new byte[] {7});
		other.setSecondaryFile(new byte[] {8});
		assertTrue(Model.insertObject(other, connection));
		assertNotNull(other.getId());

		// getBestModel must return the flagged model with its binary files, not other.
		Model best = Model.getBestModel(dataSource, connection);
		assertEquals(model.getId(), best.getId());
		assertArrayEquals(new byte[] {1, 2, 3}, best.getMainFile());
		// Takes no connection and changes only the object: trained and tested are cleared while
		// accuracy stays 0.75.
		Model.resetTrainedAndTestedModel(best);
		assertFalse(best.getIsTrained() || best.getIsTested());
		assertEquals(0.75, best.getAccuracy());
		// Nothing has been marked selected yet, so null.
		assertNull(Model.getSelectedModel(dataSource, connection));

		// get(0) assumes the first-inserted model comes first; this variant leaves the file fields
		// null.
		List<Model> withoutBinary = Model.selectObjectsByConditionWithoutBinary(Model.DATA_SOURCE_ID, dataSource.getId(), connection);
		assertEquals("records model", withoutBinary.get(0).getName());
		assertNull(withoutBinary.get(0).getMainFile());

		// Flag and new main file go out in one update; getSelectedModel must then return the new
		// bytes.
		best.setIsSelectedModel(true);
		best.setMainFile(new byte[] {9});
		assertTrue(Model.updateObject(best, connection));
		assertArrayEquals(new byte[] {9}, Model.getSelectedModel(dataSource, connection).getMainFile());

		Map<String, Object> conditions = new HashMap<>();
		conditions.put(Model.DATA_SOURCE_ID, dataSource.getId());
		assertTrue(Model.deleteObjectsByCondition(conditions, connection));
		assertTrue(DataSource.deleteObjectsByCondition("id", dataSource.getId(), connection));
		// With its models deleted, the data source has no best model.
		assertNull(Model.getBestModel(dataSource, connection));
	}

	@Test
	void batchInsertsGiveEachObjectItsOwnRow() {
		List<Agent> agents = new ArrayList<>();
		for (String description : new String[] {"first", "second"}) {
			Agent agent = audited(new Agent());
			agent.setProjectId("1");
			agent.setName("batch agent");
			agent.setDescription(description);
			agent.setStatus("A");
			agent.setType("EVALUATION");
			agent.setSubType("MYSQL");
			agents.add(agent);
		}
		// insertObjects must write each generated id back into its own list element, so each Agent
		// reads back its own description.
		assertTrue(Agent.insertObjects(agents, connection));
		assertEquals("first", Agent.selectObjectByCondition("id", agents.get(0).getId(), connection).getDescription());
		assertEquals("second", Agent.selectObjectByCondition("id", agents.get(1).getId(), connection).getDescription());

		// a row that does not convert (no type) gives no Agent
		MySQL.updateRowByConditions(Agent.TABLE_NAME, Collections.singletonMap("id", agents.get(1).getId()), Collections.singletonMap(Agent.TYPE, null), connection);
		assertNull(Agent.selectObjectByCondition("id", agents.get(1).getId(), connection));
		// Deletes by the shared name, removing both agents.
		assertTrue(Agent.deleteObjectsByCondition("name", "batch agent", connection));

		List<Model> models = new ArrayList<>();
		// Files 1 and 2 let each stored row be matched to its object by content.
		for (byte file = 1; file <= 2; file++) {
			Model model = audited(new Model());
			model.setDataSourceId("155");
			model.setName("batch model");
			model.setSubType("J48");
			model.setMainFile(new byte[] {file});
			model.setSecondaryFile(new byte[] {file});
			models.add(model);
		}
		assertTrue(Model.insertObjects(models, connection));
		List<Model> stored = Model.selectObjectsByConditionWithoutBinary(Model.NAME, "batch model", connection);
		assertEquals(2, stored.size());
		// Distinct ids show the batch did not give every object the same id.
		assertNotEquals(models.get(0).getId(), models.get(1).getId());
		for (Model model : models) {
			Map<String, Object> conditions = new HashMap<>();
			conditions.put("id", model.getId());
			// Reads the raw row, because the WithoutBinary select drops the file bytes.
			assertArrayEquals(model.getMainFile(), (byte[]) MySQL.selectAllColumnsByConditions(Model.TABLE_NAME, conditions, connection).get(0).get(Model.MAIN_FILE));
		}
		Map<String, Object> conditions = new HashMap<>();
		conditions.put(Model.NAME, "batch model");
		assertTrue(Model.deleteObjectsByCondition(conditions, connection));
	}

	@Test
	void updateRowsByConditionsLeavesAutoCommitOn() throws Exception {
		// An empty list gives false; auto-commit must still be on after this and after the real
		// update, or later statements on the shared connection would stay uncommitted.
		assertFalse(MySQL.updateRowsByConditions("role", new ArrayList<>(), connection));
		assertTrue(connection.getAutoCommit());
		Map<String, Object> row = new HashMap<>();
		// Row 900 must exist afterwards with this name, whether or not it existed before; it is
		// later selected with the id as the string "900".
		row.put("id", 900);
		row.put("name", "RECORDS_UPSERT");
		assertTrue(MySQL.updateRowsByConditions("role", Arrays.asList(row), connection));
		assertTrue(connection.getAutoCommit());
		assertEquals("RECORDS_UPSERT", Role.selectObjectByCondition("id", "900", connection).getName());
		assertTrue(MySQL.deleteRows("role", Arrays.asList(row), connection));
	}

	@Test
	void selectedRecordsComeFromTheSourceDatabase() {
		// Builds a one-row table in the separate source schema, emptied first so get(0) sees only
		// this row.
		SQL.execute("CREATE TABLE IF NOT EXISTS selnenor_source_db.records_source (label VARCHAR(32))", connection);
		SQL.execute("DELETE FROM selnenor_source_db.records_source", connection);
		SQL.execute("INSERT INTO selnenor_source_db.records_source VALUES ('from the source')", connection);
		// Seeded data source 155 is copied, renamed and pointed at the new table, then stored and
		// re-read by name to get the id the insert produced.
		DataSource source = DataSource.selectObjectByCondition("id", "155", connection);
		source.setName("records source");
		source.setDbName("selnenor_source_db");
		source.setDbTableName("records_source");
		assertTrue(DataSource.insertObject(source, connection));
		source = DataSource.selectObjectByCondition(DataSource.NAME, "records source", connection);
		DataSourceIOMapping mapping = new DataSourceIOMapping();
		mapping.setDataSourceId(source.getId());
		mapping.setKey("label");
		// Maps column label as input key 0; getSelectedRecords reads that column from the source
		// table.
		mapping.setKeyIndex(0);
		mapping.setType("I");
		assertTrue(DataSourceIOMapping.insertObject(mapping, connection));
		try {
			assertEquals("from the source", source.getSelectedRecords(connection).get(0).get("label"));
		} finally {
			DataSourceIOMapping.deleteObjectsByCondition(DataSourceIOMapping.DATA_SOURCE_ID, source.getId(), connection);
			DataSource.deleteObjectsByCondition("id", source.getId(), connection);
		}
	}

	@Test
	void evaluationResultThatDoesNotConvertIsNotWritten() {
		// Seeded data source 156 describes where evaluation results are written; id 5001 is then
		// looked for in alert_evaluation.
		DataSource evaluation = DataSource.selectObjectByCondition("id", "156", connection);
		EvaluationResult result = new EvaluationResult();
		Map<String, Object> input = new HashMap<>();
		input.put("id", 5001);
		input.put("alert_type", "CustomerActivityAlert");
		result.setInputInstanceMap(input);
		result.setOutputInstanceMap(Collections.singletonMap("is_fraud", "yes"));
		// no probabilities
		assertFalse(EvaluationResult.insertObject(result, evaluation, connection));
		// No row for id 5001 may have been written either.
		assertTrue(MySQL.selectAllColumnsByConditions("alert_evaluation", Collections.singletonMap("id", 5001), connection).isEmpty());
	}
}
