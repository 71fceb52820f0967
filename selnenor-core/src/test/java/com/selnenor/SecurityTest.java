/*
 * Checks the security helpers and nearby utilities. It covers a user lookup whose conditions are
 * encrypted with Encryption.PUBLIC_KEY, scrypt hashing, salted reversible encryption, licence
 * reading and validation through license3j, and the Windows path of the service query. The lookup
 * test uses RecordsTest's shared connection. The last test expects sc query to report STOPPED
 * before and RUNNING while a bash process carrying the service name runs.
 */
package com.selnenor;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.configuration.License4D;
import com.selnenor.core.User;
import com.selnenor.security.Encryption;
import com.selnenor.security.EncryptionSalt;
import com.selnenor.service.ServiceController;
import com.selnenor.service.ServiceController.OPERATING_SYSTEM_TYPE;
import com.selnenor.service.ServiceController.SERVICE_STATUS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax0.license3j.Feature;
import javax0.license3j.License;
import javax0.license3j.io.IOFormat;
import javax0.license3j.io.LicenseWriter;

import org.junit.jupiter.api.Test;

class SecurityTest {

	@Test
	void encryptedLookupFindsAPlainUser() {
		User user = RecordsTest.audited(new User());
		user.setEmail("lookup@test.example");
		user.setUserName("lookup@test.example");
		user.setType("I");
		user.setStatus("A");
		assertTrue(User.insertObject(user, RecordsTest.connection));
		Map<String, Object> condition = new HashMap<>();
		// A plain row must match these bytes; that works only because Encryption.encrypt gives the
		// same bytes for the same text and key.
		condition.put("userName", Encryption.encrypt("lookup@test.example", Encryption.PUBLIC_KEY));
		condition.put("type", Encryption.encrypt("I", Encryption.PUBLIC_KEY));
		assertEquals(user.getId(), User.selectUserByConditionWithEncryption(condition, RecordsTest.connection).getId());
		// The same user name with the other type must match nothing.
		condition.put("type", Encryption.encrypt("E", Encryption.PUBLIC_KEY));
		assertNull(User.selectUserByConditionWithEncryption(condition, RecordsTest.connection));
		// Cleanup is not asserted, so a failed delete leaves the row behind.
		User.deleteObjectsByCondition("id", user.getId(), RecordsTest.connection);
	}

	@Test
	void passwordsAndSecrets() {
		String hash = Encryption.scryptUtilPassword("secret");
		assertTrue(Encryption.scryptUtilPasswordValidator("secret", hash));
		// Validation is case-sensitive.
		assertFalse(Encryption.scryptUtilPasswordValidator("Secret", hash));

		String salt = EncryptionSalt.generateRandomSalt();
		String encrypted = EncryptionSalt.encrypt("p@ss:word", salt);
		assertEquals("p@ss:word", EncryptionSalt.decrypt(encrypted, salt));
		// A different salt must not give back the text; decrypt may return null or other text, and
		// either passes.
		assertNotEquals("p@ss:word", EncryptionSalt.decrypt(encrypted, EncryptionSalt.generateRandomSalt()));
	}

	@Test
	void licenceIsReadButRefused() throws Exception {
		File file = File.createTempFile("license", ".bin");
		License license = new License();
		// Writes an unsigned licence holding one string feature in license3j's binary format.
		license.add(Feature.Create.stringFeature("PRODUCT_TYPE", "selnenor-api"));
		try (LicenseWriter writer = new LicenseWriter(file)) {
			writer.write(license, IOFormat.BINARY);
		}
		// Parsing must return the feature by name.
		assertEquals("selnenor-api", License4D.parsingLicenseConfiguration(file.getPath()).get("PRODUCT_TYPE"));
		byte[] key = "LICENSE_PUBLIC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
		// The unsigned licence, a missing file and the overload without a path all give false
		// rather than an exception.
		assertFalse(License4D.isLicenseValid(key, "selnenor-api", file.getPath()));
		assertFalse(License4D.isLicenseValid(key, "selnenor-api", "missing.bin"));
		assertFalse(License4D.isLicenseValid("selnenor-api"));
	}

	@Test
	void serviceStatusThroughTheServiceManager() throws Exception {
		// The PID makes the name unique per run, so STOPPED is expected before anything carries
		// it.
		String name = "selnenor-test-service-" + ProcessHandle.current().pid();
		assertEquals(SERVICE_STATUS.STOPPED, ServiceController.getServiceStatus(name, OPERATING_SYSTEM_TYPE.WINDOWS));
		// With bash -c the extra argument becomes $0, so the name appears on the process's command
		// line; sleep keeps it alive during the query.
		Process service = new ProcessBuilder("bash", "-c", "sleep 30; true", name).start();
		try {
			assertEquals(SERVICE_STATUS.RUNNING, ServiceController.getServiceStatus(name, OPERATING_SYSTEM_TYPE.WINDOWS));
		} finally {
			// Stops the sleeping process so it does not outlive the test.
			service.destroy();
		}
	}
}
