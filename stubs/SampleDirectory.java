/*
 * Stand-in for the Active Directory that LDAPProtocol talks to: an in-memory LDAP directory
 * (UnboundID LDAP SDK) on PROVIDER_URL of configuration/ldap.properties, port 389, holding a small
 * sample domain SAMPLECO.example. Users bind by user principal name, as they do against the real
 * directory. Run from the repository root:
 *   java -cp <unboundid-ldapsdk jar> stubs/SampleDirectory.java
 */
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class SampleDirectory {

	static final String BASE = "DC=SAMPLECO,DC=example";
	static final String GROUPS = "OU=Groups," + BASE;
	static final String ADMINISTRATORS = "CN=Administrators,CN=Builtin," + BASE;

	public static void main(String[] args) throws Exception {
		String host = "localhost";
		for (String line : Files.readAllLines(Paths.get("configuration", "ldap.properties"))) {
			if (line.startsWith("PROVIDER_URL:")) {
				host = line.split(":")[1];
			}
		}
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", InetAddress.getByName(host), 389, null));
		InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		// A bind name with an @ is a user principal name: bind as the user that carries it.
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				String name = request.getRequest().getBindDN();
				if (name.contains("@")) {
					SearchResultEntry user = server[0].searchForEntry(BASE, SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", name));
					if (user != null) {
						request.setRequest(new SimpleBindRequest(user.getDN(), request.getRequest().getPassword().getValue()));
					}
				}
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		server[0].add(new Entry("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: SAMPLECO"));
		server[0].add(new Entry("dn: CN=Users," + BASE, "objectClass: top", "objectClass: container", "cn: Users"));
		server[0].add(new Entry("dn: CN=Builtin," + BASE, "objectClass: top", "objectClass: container", "cn: Builtin"));
		server[0].add(new Entry("dn: " + GROUPS, "objectClass: top", "objectClass: organizationalUnit", "ou: Groups"));
		group(server[0], ADMINISTRATORS, "administrator");
		group(server[0], "CN=DATA_SCIENTIST," + GROUPS, "dana");
		group(server[0], "CN=FRAUD_OFFICER," + GROUPS, "fred");
		user(server[0], "administrator", "Admin", "Istrator", "Passw0rd", ADMINISTRATORS);
		user(server[0], "dana", "Dana", "Scientist", "dana-password", "CN=DATA_SCIENTIST," + GROUPS);
		user(server[0], "fred", "Fred", "Officer", "fred-password", "CN=FRAUD_OFFICER," + GROUPS);
		server[0].startListening();
		System.out.println("Sample directory listening on " + host + ":389");
	}

	static void group(InMemoryDirectoryServer server, String dn, String member) throws Exception {
		Entry group = new Entry("dn: " + dn, "objectClass: top", "objectClass: group", "distinguishedName: " + dn,
				"member: CN=" + member + ",CN=Users," + BASE);
		group.addAttribute("cn", dn.substring(3, dn.indexOf(',')));
		group.addAttribute("objectGuid", guid(dn));
		server.add(group);
	}

	static void user(InMemoryDirectoryServer server, String name, String givenName, String surname, String password, String memberOf)
			throws Exception {
		String dn = "CN=" + name + ",CN=Users," + BASE;
		// memberOf is stored as an ordinary attribute here, whereas Active Directory computes it
		// from groups' member values and refuses direct writes; here it can be written directly
		// and does not follow changes to group members.
		Entry user = new Entry("dn: " + dn, "objectClass: top", "objectClass: person", "objectClass: user", "objectCategory: person",
				"cn: " + name, "givenName: " + givenName, "sn: " + surname, "userPrincipalName: " + name + "@SAMPLECO.example",
				"mail: " + name + "@sampleco.example", "distinguishedName: " + dn, "memberOf: " + memberOf, "userPassword: " + password);
		user.addAttribute("objectGuid", guid(dn));
		server.add(user);
	}

	static byte[] guid(String dn) throws Exception {
		// Active Directory assigns objectGUID itself at creation; here it is the MD5 of the DN, so
		// an entry gets the same 16 bytes on every start.
		byte[] digest = MessageDigest.getInstance("MD5").digest(dn.getBytes(StandardCharsets.UTF_8));
		return digest;
	}
}
