package com.selnenor;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.configuration.Database;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.core.Role;
import com.selnenor.core.User;
import com.selnenor.core.UserRoleMapping;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.database.SQL;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Records of the core tables stored, read, updated and deleted through MySQL against MariaDB. */
class RecordsTest {

	static Connection connection = SQL.openPoolConnection(Database.getDatabaseConfiguration());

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
		user.setFirstName("O'Brien");
		user.setLastName("back\\slash");
		user.setEmail("records@test.example");
		user.setUserName("records@test.example");
		user.setStatus("A");
		user.setType("I");
		assertTrue(User.insertObject(user, connection));
		assertNotNull(user.getId());

		User read = User.selectObjectByCondition(User.EMAIL, "records@test.example", connection);
		assertEquals("O'Brien", read.getFirstName());
		assertEquals("back\\slash", read.getLastName());
		assertEquals(0, read.getMaximumAttemptedLogin());
		assertEquals(user.getCreatedTimestamp(), read.getCreatedTimestamp());

		read.setStatus("D");
		assertTrue(User.updateObject(read, connection));
		assertEquals("D", User.selectObjectByCondition("id", user.getId(), connection).getStatus());
		// a null condition value selects IS NULL
		assertTrue(User.selectObjectsByCondition(new HashMap<String, Object>() {{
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
		dataSource = DataSource.selectObjectByCondition(DataSource.NAME, "records", connection);

		Model model = audited(new Model());
		model.setDataSourceId(dataSource.getId());
		model.setName("records model");
		model.setType(Model.RULE_MODEL_TYPE);
		model.setSubType("PART");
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

		Model best = Model.getBestModel(dataSource, connection);
		assertEquals(model.getId(), best.getId());
		assertArrayEquals(new byte[] {1, 2, 3}, best.getMainFile());
		assertEquals(0.75, best.getAccuracy());
		assertNull(Model.getSelectedModel(dataSource, connection));

		List<Model> withoutBinary = Model.selectObjectsByConditionWithoutBinary(Model.DATA_SOURCE_ID, dataSource.getId(), connection);
		assertEquals("records model", withoutBinary.get(0).getName());
		assertNull(withoutBinary.get(0).getMainFile());

		best.setIsSelectedModel(true);
		best.setMainFile(new byte[] {9});
		assertTrue(Model.updateObject(best, connection));
		assertArrayEquals(new byte[] {9}, Model.getSelectedModel(dataSource, connection).getMainFile());

		Map<String, Object> conditions = new HashMap<>();
		conditions.put(Model.DATA_SOURCE_ID, dataSource.getId());
		assertTrue(Model.deleteObjectsByCondition(conditions, connection));
		assertTrue(DataSource.deleteObjectsByCondition("id", dataSource.getId(), connection));
		assertNull(Model.getBestModel(dataSource, connection));
	}
}
