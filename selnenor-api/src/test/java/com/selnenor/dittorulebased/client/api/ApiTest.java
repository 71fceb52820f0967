/*
 * Starts the whole API on a random port, with the license path pointed at a temporary file, after
 * training and saving the models of data source 155 once for all tests. Every test talks to it
 * over HTTP through call, which sends an optional Bearer token and reads each answer, errors
 * included, as a JSON map. signIn wraps the sign-in call and returns the token. Some tests also
 * work on the database directly or start outside processes, a sample directory server or a named
 * shell, to set up what the API is asked about.
 */
package com.selnenor.dittorulebased.client.api;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.configuration.Database;
import com.selnenor.core.Model;
import com.selnenor.data.database.SQL;
import com.selnenor.data.protocol.LDAPProtocol;
import com.selnenor.dittorulebased.client.api.model.ConnectModel;
import com.selnenor.dittorulebased.client.api.model.KeyValueModel;
import com.selnenor.dittorulebased.client.api.security.JwtTokenProvider;
import com.selnenor.dittorulebased.client.api.service.LicenseService;
import com.selnenor.dittorulebased.core.Training;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax0.license3j.Feature;
import javax0.license3j.License;
import javax0.license3j.io.IOFormat;
import javax0.license3j.io.LicenseWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/** The running API against the example project (lib/example.sql), as a client uses it. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "license.path=${java.io.tmpdir}/selnenor-test-license.bin")
class ApiTest {

	@Autowired
	TestRestTemplate rest;
	@Autowired
	LicenseService licenseService;
	/**
	 * The server's own secret, so tokens minted here are signed with the key the API checks.
	 */
	@Value("${app.jwtSecret}")
	String secret;

	/**
	 * The alert fields sent to evaluation, which the trained models are expected to label yes.
	 */
	static final Map<String, Object> ALERT = Map.of("alert_type", "EmployeeSuspiciousActivityAlert", "total_rule_16", "15000",
			"total_rule_17", "0", "alert_total_cust", "10000", "emp_owner_branch", "-74", "emp_job_title_code", "50");

	@BeforeAll
	static void train() {
		Connection connection = SQL.openPoolConnection(Database.getDatabaseConfiguration());
		Training.trainAndSaveAllModels(Model.selectObjectsByConditionWithoutBinary("dataSourceId", "155", connection), connection);
	}

	static Process startDirectory() throws Exception {
		// Locates the UnboundID SDK jar from where its class was loaded, to put it on the stub's
		// class path.
		String sdk = com.unboundid.ldap.sdk.LDAPConnection.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// java runs the stub's source file directly; stderr is merged so a startup error also
		// shows in the line read next.
		Process directory = new ProcessBuilder("java", "-cp", sdk, "stubs/SampleDirectory.java").redirectErrorStream(true).start();
		// Blocks until the stub prints its first line, which must report it is listening; a
		// process that exits silently gives null and a NullPointerException.
		assertTrue(new BufferedReader(new InputStreamReader(directory.getInputStream())).readLine().contains("listening"));
		return directory;
	}

	@SuppressWarnings("unchecked")
	ResponseEntity<Map<String, Object>> call(HttpMethod method, String path, String token, Object body) {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) {
			headers.setBearerAuth(token);
		}
		// TestRestTemplate returns error statuses as responses rather than throwing, so 401 and
		// 403 bodies can be read too; the double cast only narrows the raw Map type.
		return (ResponseEntity<Map<String, Object>>) (ResponseEntity<?>) rest.exchange(path, method, new HttpEntity<>(body, headers), Map.class);
	}

	@SuppressWarnings("unchecked")
	String signIn(String username, String password) {
		ResponseEntity<Map<String, Object>> response = call(HttpMethod.POST, "/auth/signin", null,
				Map.of("username", username, "password", password, "userType", "I"));
		assertEquals(200, response.getStatusCodeValue(), response.toString());
		assertEquals("Login Successful", response.getBody().get("message"));
		return ((Map<String, Object>) response.getBody().get("data")).get("accessToken").toString();
	}

	@Test
	void signInChecksThePassword() {
		assertFalse(signIn("admin@selnenor.example", "admin-password").isEmpty());
		ResponseEntity<Map<String, Object>> response = call(HttpMethod.POST, "/auth/signin", null,
				Map.of("username", "admin@selnenor.example", "password", "wrong", "userType", "I"));
		assertEquals(401, response.getStatusCodeValue());
		assertEquals("Username or Password is not valid", response.getBody().get("message"));
	}

	@Test
	void signInOutlivesDroppedConnections() throws Exception {
		Connection connection = SQL.openPoolConnection(Database.getDatabaseConfiguration());
		// more drops than the API's pool holds connections
		for (int i = 0; i < 6; i++) {
			// Asks the API's shared connection for its server thread id and kills it from the
			// test's own connection, so the next sign-in meets a dropped connection and must still
			// succeed.
			try (java.sql.ResultSet id = ConnectModel.getConnection().createStatement().executeQuery("SELECT CONNECTION_ID()")) {
				id.next();
				SQL.execute("KILL " + id.getLong(1), connection);
			}
			assertFalse(signIn("admin@selnenor.example", "admin-password").isEmpty());
		}
	}

	@Test
	void directoryUsersSignInWithTheirDirectoryPassword() throws Exception {
		Process directory = startDirectory();
		try {
			// Copies the directory's users into the database; sign-in with userType E then checks
			// the password against the directory.
			LDAPProtocol.synchronizeExternalUsers(SQL.openPoolConnection(Database.getDatabaseConfiguration()));
			ResponseEntity<Map<String, Object>> response = call(HttpMethod.POST, "/auth/signin", null,
					Map.of("username", "fred@SAMPLECO.example", "password", "fred-password", "userType", "E"));
			assertEquals(200, response.getStatusCodeValue());
			assertEquals("Login Successful", response.getBody().get("message"));
			response = call(HttpMethod.POST, "/auth/signin", null, Map.of("username", "fred@SAMPLECO.example", "password", "wrong", "userType", "E"));
			assertEquals(401, response.getStatusCodeValue());
		} finally {
			directory.destroy();
			// Waits until the stub has exited, so a later start does not meet a running one.
			directory.waitFor();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void evaluationAnswersWithTheTrainedModels() {
		ResponseEntity<Map<String, Object>> response = call(HttpMethod.POST, "/api/project/1/evaluate", signIn("officer@selnenor.example", "officer-password"), ALERT);
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("Evaluation Successful", response.getBody().get("message"));
		Map<String, Object> data = (Map<String, Object>) response.getBody().get("data");
		assertEquals("is_fraud", data.get("outputKey"));
		assertEquals("yes", data.get("outputValue"));
		// JSON numbers with a fraction arrive as Double.
		assertTrue((Double) data.get("evaluationProbability") > 0.5);
		assertTrue(data.get("evaluationMatchingRule").toString().contains(": yes"));
		assertNotNull(data.get("evaluationTime"));
	}

	@Test
	void tokensAreChecked() {
		// No token: the entry point answers 403, not 401.
		ResponseEntity<Map<String, Object>> response = call(HttpMethod.POST, "/api/project/1/evaluate", null, ALERT);
		assertEquals(403, response.getStatusCodeValue());
		assertEquals("You are not authorized to access this resource", response.getBody().get("message"));

		UsernamePasswordAuthenticationToken admin = new UsernamePasswordAuthenticationToken("admin@selnenor.example\rI", null);
		// A lifetime of -1000 ms sets the expiry one second before issue, so the token is already
		// expired when sent.
		response = call(HttpMethod.POST, "/api/project/1/evaluate", new JwtTokenProvider(secret, -1000).generateToken(admin), ALERT);
		assertEquals(401, response.getStatusCodeValue());
		assertEquals("Expired JWT token", response.getBody().get("message"));

		response = call(HttpMethod.POST, "/api/project/1/evaluate",
				new JwtTokenProvider(secret.replace('c', 'k'), 60000).generateToken(admin), ALERT);
		assertEquals(403, response.getStatusCodeValue());
		assertEquals("The JWT signature is invalid", response.getBody().get("message"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void agentStatusIsForAdministrators() throws Exception {
		String token = signIn("admin@selnenor.example", "admin-password");
		String name = "selnenor-api-test-agent";
		ResponseEntity<Map<String, Object>> response = call(HttpMethod.GET, "/api/agent/" + name + "/status", token, null);
		assertEquals("Status retrieved", response.getBody().get("message"));
		assertEquals("STOPPED", ((Map<String, Object>) response.getBody().get("data")).get("serviceStatus"));
		// The name is passed as bash's $0 and so appears in that process's command line; the
		// trailing true keeps bash from replacing itself with sleep, leaving that process alive
		// for up to 30 seconds.
		Process agent = new ProcessBuilder("bash", "-c", "sleep 30; true", name).start();
		try {
			response = call(HttpMethod.GET, "/api/agent/" + name + "/status", token, null);
			assertEquals("RUNNING", ((Map<String, Object>) response.getBody().get("data")).get("serviceStatus"));
		} finally {
			agent.destroy();
		}
		// An officer lacks the role for agent status, so the same request is refused with 403.
		response = call(HttpMethod.GET, "/api/agent/" + name + "/status", signIn("officer@selnenor.example", "officer-password"), null);
		assertEquals(403, response.getStatusCodeValue());
	}

	@Test
	void licenceIsReadButNotValid() throws Exception {
		License license = new License();
		license.add(Feature.Create.stringFeature("PRODUCT_TYPE", "selnenor-api"));
		// Written to the path set in the test's license.path property, in binary form and with no
		// signature added.
		try (LicenseWriter writer = new LicenseWriter(new File(System.getProperty("java.io.tmpdir"), "selnenor-test-license.bin"))) {
			writer.write(license, IOFormat.BINARY);
		}
		List<KeyValueModel> features = licenseService.getLicense();
		assertEquals("PRODUCT_TYPE", features.get(0).getKey());
		assertEquals("selnenor-api", features.get(0).getValue());
		// The feature is read, but the unsigned license does not count as valid.
		assertFalse(licenseService.getLicenseStatus());
	}

	@Test
	void openApiPageListsTheOperations() {
		String page = rest.getForObject("/v3/api-docs", String.class);
		assertTrue(page.contains("/auth/signin") && page.contains("/api/project/{id}/evaluate") && page.contains("/api/agent/{serviceName}/status"), page);
	}
}
