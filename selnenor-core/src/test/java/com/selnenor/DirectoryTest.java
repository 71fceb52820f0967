/*
 * Tests LDAPProtocol first with no directory running, then against SampleDirectory, launched as a
 * child java process on port 389. The second test reads users, groups and a role, then adds a
 * second group to dana's memberOf. It checks that synchronizeExternalUsers stores her with type
 * "E", status "A" and both roles. After her entry is deleted, a second synchronization must set
 * her status to "D" while fred stays "A" and single. Both tests use RecordsTest's shared
 * connection.
 */
package com.selnenor;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.core.Role;
import com.selnenor.core.User;
import com.selnenor.core.UserRoleMapping;
import com.selnenor.data.protocol.LDAPProtocol;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** LDAPProtocol against the stand-in directory of stubs/. */
public class DirectoryTest {

	/** Starts stubs/SampleDirectory.java and waits until it listens. */
	public static Process startDirectory() throws Exception {
		// Location of the jar or folder holding the UnboundID SDK, so the child java can run the
		// single-file source with it on the classpath.
		String sdk = LDAPConnection.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		Process directory = new ProcessBuilder("java", "-cp", sdk, "stubs/SampleDirectory.java").redirectErrorStream(true).start();
		// Blocks on the child's first output line; stderr is merged in, so a start or compile
		// failure prints an error here instead and fails the assert.
		assertTrue(new BufferedReader(new InputStreamReader(directory.getInputStream())).readLine().contains("listening"));
		return directory;
	}

	@Test
	void withoutTheDirectoryNothingIsFoundOrSynchronized() {
		// With nothing listening, lookup gives null and synchronization reports false rather than
		// throwing.
		assertNull(LDAPProtocol.getUser("fred", null));
		assertFalse(LDAPProtocol.synchronizeExternalUsers(RecordsTest.connection));
	}

	@Test
	void synchronizationFollowsTheDirectory() throws Exception {
		Process directory = startDirectory();
		try {
			assertEquals(3, LDAPProtocol.getUsers(null).size());
			assertEquals("Fred", LDAPProtocol.getUser("fred", null).getFirstName());
			assertEquals(2, LDAPProtocol.getAllGroupFromOU("Groups", null).size());
			assertEquals("Administrators", LDAPProtocol.getRole("CN=Administrators,CN=Builtin,DC=SAMPLECO,DC=example", null).getName());

			// dana is a member of two groups
			try (LDAPConnection connection = new LDAPConnection("localhost", 389, "administrator@SAMPLECO.example", "Passw0rd")) {
				connection.modify("CN=dana,CN=Users,DC=SAMPLECO,DC=example",
						new Modification(ModificationType.ADD, "memberOf", "CN=FRAUD_OFFICER,OU=Groups,DC=SAMPLECO,DC=example"));
			}
			assertTrue(LDAPProtocol.synchronizeExternalUsers(RecordsTest.connection));
			User dana = User.selectObjectByCondition(User.USERNAME, "dana@SAMPLECO.example", RecordsTest.connection);
			assertEquals("E", dana.getType());
			assertEquals("A", dana.getStatus());
			List<Role> roles = UserRoleMapping.getExternalRoles(dana, RecordsTest.connection);
			// Sorted so the assertion holds whatever order the roles come back in.
			assertEquals(List.of("DATA_SCIENTIST", "FRAUD_OFFICER"), roles.stream().map(Role::getName).sorted().collect(Collectors.toList()));

			try (LDAPConnection connection = new LDAPConnection("localhost", 389, "administrator@SAMPLECO.example", "Passw0rd")) {
				connection.delete("CN=dana,CN=Users,DC=SAMPLECO,DC=example");
			}
			assertTrue(LDAPProtocol.synchronizeExternalUsers(RecordsTest.connection));
			// Looked up by id, since only the status is expected to change when her directory
			// entry disappears.
			assertEquals("D", User.selectObjectByCondition("id", dana.getId(), RecordsTest.connection).getStatus());
			assertEquals("A", User.selectObjectByCondition(User.USERNAME, "fred@SAMPLECO.example", RecordsTest.connection).getStatus());
			// A second synchronization must not insert fred again.
			assertEquals(1, User.selectObjectsByCondition(User.USERNAME, "fred@SAMPLECO.example", RecordsTest.connection).size());
		} finally {
			// Waiting for the exit frees port 389 before any other test tries to reach or start
			// the directory.
			directory.destroy();
			directory.waitFor();
		}
	}
}
