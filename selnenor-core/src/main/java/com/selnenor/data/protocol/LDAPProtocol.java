/*
 * Reads users and groups from an LDAP directory over JNDI and mirrors them into SQL users, roles
 * and user-role mappings. getConnection builds a fresh environment from the static LDAP
 * configuration map, forms a principal from the username and a domain, and binds. Lookup methods
 * handed a null context bind instead as the configured service account. Searches take their base
 * DN from the domain through toDC, and user filter values go through escapeFilterValue.
 * synchronizeExternalUsers runs the whole flow in a fixed order: fetch directory users and groups,
 * deactivate SQL rows whose guid is gone, upsert the rest, then rebuild each active external
 * user's role mappings.
 */
package com.selnenor.data.protocol;

import com.selnenor.configuration.Database;
import com.selnenor.configuration.LDAP;
import com.selnenor.configuration.Log;
import com.selnenor.core.Role;
import com.selnenor.core.User;
import com.selnenor.core.UserRoleMapping;
import com.selnenor.data.file.Util;
import com.selnenor.security.EncryptionSalt;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDAPProtocol {

	static Logger logger = LogManager.getLogger(LDAPProtocol.class.getName());

	/**
	 * Fetched once, when the class loads, and shared by every method. Keys read here include
	 * INITIAL_CONTEXT_FACTORY, SECURITY_AUTHENTICATION, SECURITY_PRINCIPAL, SECURITY_CREDENTIALS,
	 * SECOND_CREDENTIALS, PROVIDER_URL, DOMAIN_NAME and ORGANIZATIONAL_UNIT.
	 */
	static Map<String, String> ldapConfiguration = LDAP.getLdapConfiguration();
	static Map<String, String> dbConfiguration = Database.getDatabaseConfiguration();

	/**
	 * Attributes requested by getUser and getUsers. getUserAttributes sets no list and so receives
	 * every attribute.
	 */
	private static String[] userAttributes = { "distinguishedName", "cn", "name", "uid", "sn", "givenname", "memberOf",
			"samaccountname", "userPrincipalName", "objectGuid", "mail", "mobile" };

	/**
	 * Attributes requested by getRole and getAllGroupFromOU. The list includes member, so each
	 * group comes back with its member DNs.
	 */
	private static String[] roleAttributes = { "distinguishedName", "cn", "name", "memberOf", "samaccountname",
			"objectGuid", "mail", "member" };

	/**
	 * Create the environment properties.
	 */
	private static Hashtable<String, String> createEnvironmentFromProperties() {

		String factory = ldapConfiguration.get("INITIAL_CONTEXT_FACTORY");
		String authType = ldapConfiguration.get("SECURITY_AUTHENTICATION");

		// A new table is built on each call because getConnection then adds the principal,
		// credentials and URL for that one bind.
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		// JNDI LDAP provider timeouts in milliseconds, so an unreachable or silent server fails
		// after five seconds instead of blocking the caller.
		env.put("com.sun.jndi.ldap.read.timeout", "5000");
		env.put("com.sun.jndi.ldap.connect.timeout", "5000");

		env.put(Context.SECURITY_AUTHENTICATION, authType);

		// make all guid into byte[]
		env.put("java.naming.ldap.attributes.binary", "objectGuid");

		return env;

	}

	/**
	 * Binds as the service account. The stored credential is decrypted with SECOND_CREDENTIALS as
	 * the salt, and getConnection derives the domain from the principal itself.
	 */
	private static LdapContext getAuthConnection() throws NamingException {
		String authUser = ldapConfiguration.get("SECURITY_PRINCIPAL");
		String encryptedAuthPass = ldapConfiguration.get("SECURITY_CREDENTIALS");
		String authPass = EncryptionSalt.decrypt(encryptedAuthPass, ldapConfiguration.get("SECOND_CREDENTIALS"));

		return getConnection(authUser, authPass, null, null);

	}

	/**
	 * Null domain means it is derived from the username or the service principal; null server
	 * means PROVIDER_URL is used.
	 */
	public static LdapContext getConnection(String username, String password) throws NamingException {

		return getConnection(username, password, null, null);

	}

	public static LdapContext getConnection(String username, String password, String domainName) throws NamingException {

		return getConnection(username, password, domainName, null);

	}

	public static LdapContext getConnection(String username, String decryptedPassword, String domainName,
			String serverName) throws NamingException {
		LdapContext connection = null;

		// if domain is null, attempt to grab it from either the username or
		// whatever SECURITY_PRINCIPAL is set to
		if (domainName == null) {
			String authenticatedUser = ldapConfiguration.get("SECURITY_PRINCIPAL");
			domainName = getDomainName(username, authenticatedUser);
		}

		// A blank or whitespace-only password counts as none, so the method ends in the
		// IllegalArgumentException below instead of sending an empty credential.
		if (decryptedPassword != null) {
			decryptedPassword = decryptedPassword.trim();
			if (decryptedPassword.length() == 0) {
				decryptedPassword = null;
			}
		}

		Hashtable<String, String> env = createEnvironmentFromProperties();

		String principalName = null;
		if (!username.contains("@") && !username.contains("\\")) {
			principalName = username + "@" + domainName;
		} else
			principalName = username;

		env.put(Context.SECURITY_PRINCIPAL, principalName);

		if (decryptedPassword != null) {
			env.put(Context.SECURITY_CREDENTIALS, decryptedPassword);
			String ldapURL = "ldap://" + (serverName == null ? ldapConfiguration.get("PROVIDER_URL") : serverName)
					+ '/';
			env.put(Context.PROVIDER_URL, ldapURL);

			try {

				connection = new InitialLdapContext(env, null);

				System.out.println("Success connecting to " + domainName
						+ (serverName == null ? "" : (" through " + serverName)));
			} catch (CommunicationException e) {
				// CommunicationException is a subclass of NamingException, so it has to be caught
				// first for network failures to be reported as connection failures rather than as
				// rejected logins. The original cause is only logged.
				logger.error(Log.getAllStackTraces(e));
				throw new NamingException(
						"Failed to connect to " + domainName + (serverName == null ? "" : (" through " + serverName)));
			} catch (NamingException e) {
				// Every other naming failure, including bad credentials, is reported as an
				// authentication failure.
				logger.error(Log.getAllStackTraces(e));
				throw new NamingException("Failed to authenticate " + username + "@" + domainName
						+ (serverName == null ? "" : (" through " + serverName)));
			}

			return connection;
		} else {
			throw new IllegalArgumentException("Please Provide A Password !!");
		}

	}

	/**
	 * Returns true only when a bind with the decrypted password succeeds, and that context is
	 * closed at once. Any exception, such as a decryption failure, a blank password or a rejected
	 * bind, gives false.
	 */
	public static boolean authUser(String username, String encryptedPassword, String salt) {

		try {

			String decryptedPassword = EncryptionSalt.decrypt(encryptedPassword, salt);
			getConnection(username, decryptedPassword).close();

			return true;
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			return false;

		}

	}

	/**
	 * Finds one user by userPrincipalName under the domain's DC base. Returns null when the
	 * service bind fails, no domain can be found, nothing matches, the first match lacks
	 * userPrincipalName, or a naming error occurs.
	 */
	public static User getUser(String username, LdapContext connection) {

		String userPrincipalName = null;

		try {

			String domainName = null;

			if (connection == null) {
				try {
					connection = getAuthConnection();
				} catch (Exception e) {
					logger.error(Log.getAllStackTraces(e));
					return null;
				}
			}

			// The principal actually bound on the context supplies the domain when the username
			// carries none.
			String authenticatedUser = (String) connection.getEnvironment()
					.get(Context.SECURITY_PRINCIPAL);

			domainName = getDomainName(username, authenticatedUser);

			// getDomainName yields null only through its last fallback, when DOMAIN_NAME is absent
			// from the configuration.
			if (domainName == null) {

				return null;
			}

			if (!username.contains("@") && !username.contains("\\"))

				userPrincipalName = username + "@" + domainName;
			else
				userPrincipalName = username;

			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(userAttributes);

			NamingEnumeration<SearchResult> answer = connection.search(toDC(domainName),
					("(& (userPrincipalName=" + escapeFilterValue(userPrincipalName) + ")(objectClass=user))"),
					controls);

			if (answer.hasMore()) {

				Attributes attr = answer.next().getAttributes();

				Attribute user = attr.get("userPrincipalName");

				if (user == null)
					return null;

				return new User(attr);

			} else
				return null;

		} catch (javax.naming.NamingException e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return null;
	}

	/**
	 * Returns every value of one attribute of the matching user. The list is empty rather than
	 * null when the bind fails, the user or attribute is missing, or a naming error occurs.
	 */
	public static List<String> getUserAttributes(String reqAttr, String userPrincipalName, LdapContext connection) {
		List<String> results = null;
		try {

			results = new ArrayList<String>();

			String domainName = null;

			if (connection == null) {
				try {
					connection = getAuthConnection();
				} catch (Exception e) {
					logger.error(Log.getAllStackTraces(e));
					return results;
				}

			}

			String authenticatedUser = (String) connection.getEnvironment()
					.get(Context.SECURITY_PRINCIPAL);

			domainName = getDomainName(userPrincipalName, authenticatedUser);

			SearchControls controls = new SearchControls();
			// No returning attributes are set, so all of them come back and reqAttr need not
			// appear in userAttributes.
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			NamingEnumeration<SearchResult> answer = connection.search(toDC(domainName),
					("(& (userPrincipalName=" + escapeFilterValue(userPrincipalName) + ")(objectClass=user))"),
					controls);

			if (answer.hasMore()) {

				Attributes attr = answer.next().getAttributes();

				Attribute user = attr.get(reqAttr);

				if (user != null) {

					NamingEnumeration<?> values = user.getAll();

					// Each value is cast to String, which suits text attributes such as memberOf.
					while (values.hasMore())
						results.add((String) values.next());

				}

			}

		} catch (javax.naming.NamingException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return results;
	}

	/**
	 * Lists every person entry under the service account's domain and skips entries without
	 * userPrincipalName. Unlike getUser, it logs failures and rethrows them instead of returning
	 * null.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	public static List<User> getUsers(LdapContext connection) throws NamingException {

		List<User> users = new ArrayList<User>();

		try {

			String domainName = null;

			if (connection == null) {
				try {
					connection = getAuthConnection();
				} catch (Exception e1) {
					logger.error(Log.getAllStackTraces(e1));
					throw e1;
				}

			}

			String authenticatedUser = (String) connection.getEnvironment()
					.get(Context.SECURITY_PRINCIPAL);

			// A null username makes getDomainName take the domain from the bound principal, then
			// DOMAIN_NAME.
			domainName = getDomainName(null, authenticatedUser);

			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(userAttributes);

			NamingEnumeration<SearchResult> answer = connection.search(
					toDC(domainName), "(&(objectCategory=person)(objectClass=user))", controls);

			try {
				while (answer.hasMore()) {
					SearchResult record = answer.next();

					Attributes attr = record.getAttributes();

					// to avoid <ou Group> included in the users seachResult
					Attribute user = attr.get("userPrincipalName");

					if (user != null)
						users.add(new User(attr));
				}

			} catch (Exception e) {
				logger.error(Log.getAllStackTraces(e));
				throw e;
			}

		} catch (javax.naming.NamingException e) {
			logger.error(Log.getAllStackTraces(e));
			throw e;
		}

		return users;

	}

	/**
	 * Uses roleDN as the search base with subtree scope, so the first group found at or below that
	 * DN is returned. Returns null on bind failure, no match, a missing distinguishedName, or a
	 * naming error.
	 */
	public static Role getRole(String roleDN, LdapContext connection) {

		try {

			if (connection == null) {
				try {
					connection = getAuthConnection();
				} catch (Exception e) {
					logger.error(Log.getAllStackTraces(e));
					return null;
				}

			}

			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(roleAttributes);

			NamingEnumeration<SearchResult> answer = connection.search(roleDN, "(objectClass=group)", controls);

			if (answer.hasMore()) {

				Attributes attr = answer.next().getAttributes();

				Attribute role = attr.get("distinguishedName");

				if (role == null)
					return null;

				return new Role(attr);

			} else {

				return null;

			}

		} catch (javax.naming.NamingException e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return null;

	}

	/**
	 * Returns every group under the given OU. For example, ou Groups in domain corp.local searches
	 * ou=Groups,DC=corp,DC=local. Groups without distinguishedName are skipped, and failures are
	 * logged and rethrown.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	public static List<Role> getAllGroupFromOU(String ou, LdapContext connection) throws NamingException {

		List<Role> results = new ArrayList<Role>();

		try {

			String domainName = null;

			if (connection == null) {
				try {
					connection = getAuthConnection();
				} catch (Exception e) {
					logger.error(Log.getAllStackTraces(e));
					throw e;
				}

			}

			String authenticatedUser = (String) connection.getEnvironment()
					.get(Context.SECURITY_PRINCIPAL);

			domainName = getDomainName(null, authenticatedUser);

			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(roleAttributes);

			NamingEnumeration<SearchResult> answer = connection
					.search("ou=" + ou + "," + toDC(domainName), "(&(objectClass=group))", controls);

			try {
				while (answer.hasMore()) {
					SearchResult record = answer.next();

					Attributes attr = record.getAttributes();

					Attribute result = attr.get("distinguishedName");

					if (result != null)
						results.add(new Role(attr));

				}

			} catch (Exception e) {
				logger.error(Log.getAllStackTraces(e));
				throw e;
			}

		} catch (javax.naming.NamingException e) {
			logger.error(Log.getAllStackTraces(e));
			throw e;
		}
		return results;
	}

	/**
	 * Mirrors directory users and groups into SQL and returns false if the service bind or any
	 * guarded step fails. Each step logs its own failure and clears the result, and the later
	 * steps still run.
	 */
	@SuppressWarnings("serial")
	public static Boolean synchronizeExternalUsers(Connection sqlConnection) {

		Boolean result = false;
		List<User> ldapUsers = null;
		List<Role> ldapRoles = null;
		List<String> ldapUserGuids = null;
		List<String> ldapRoleGuids = null;
		LdapContext ldapConnection = null;

		if (ldapConnection == null) {

			try {

				ldapConnection = getAuthConnection();
				// result becomes true once the bind succeeds; any later caught failure sets it
				// back to false.
				result = true;

			} catch (NamingException e) {
				logger.error(Log.getAllStackTraces(e));
				return result;
			}
		}

		try {
			ldapUsers = getUsers(ldapConnection);
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		try {
			// The role set is every group in the configured OU, plus the built-in Administrators
			// group when it is found.
			ldapRoles = getAllGroupFromOU((ldapConfiguration.get("ORGANIZATIONAL_UNIT")), ldapConnection);
			Role administratorsRole = getRole("CN=Administrators,CN=Builtin,DC=SAMPLECO,DC=example", ldapConnection);
			if (administratorsRole != null)
				ldapRoles.add(administratorsRole);
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		// deactivate sql users not synchronized
		try {

			// Step 1: deactivate active SQL users whose guid is not among the directory guids.
			// Rows with a null or empty guid are never touched.
			List<User> sqlUsers = User.selectAllObjects(sqlConnection);

			ldapUserGuids = new ArrayList<String>();

			for (User ldapUser : ldapUsers)
				ldapUserGuids.add(ldapUser.getGuid());

			for (User sqlUser : sqlUsers) {

				if (sqlUser.getStatus().equals("A")) {

					if (sqlUser.getGuid() != null && !sqlUser.getGuid().isEmpty()) {

						if (!ldapUserGuids.contains(sqlUser.getGuid())) {

							// Status values used here are A and D, and the audit user id is the
							// fixed string 1.
							sqlUser.setStatus("D");
							sqlUser.setLastUpdatedUserId("1");
							sqlUser.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
							User.updateObject(sqlUser, sqlConnection);
						}
					}
				}
			}
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		try {
			// insert or update ldap users in sql
			for (User ldapUser : ldapUsers) {

				// Step 2: upsert by guid. A matched row lends its id, status, type and remember
				// flag to the directory copy before it is saved, so a deactivated user stays
				// deactivated.
				User matchedSqlUser = User.selectObjectByCondition("guid", ldapUser.getGuid(), sqlConnection);

				if (matchedSqlUser != null) {

					ldapUser.setId(matchedSqlUser.getId());
					ldapUser.setStatus(matchedSqlUser.getStatus());
					ldapUser.setType(matchedSqlUser.getType());
					ldapUser.setIsRemembered(matchedSqlUser.getIsRemembered());
					ldapUser.setLastUpdatedUserId("1");
					ldapUser.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));

					User.updateObject(ldapUser, sqlConnection);
				}

				else {

					// New users are inserted with status A and type E. Step 5 processes only users
					// of type E.
					ldapUser.setStatus("A");
					ldapUser.setType("E");
					ldapUser.setCreatedUserId("1");
					ldapUser.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
					ldapUser.setLastUpdatedUserId("1");
					ldapUser.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
					User.insertObject(ldapUser, sqlConnection);

				}
			}
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		// deactivate sql roles not synchronized
		try {
			// Step 3: the same deactivation rule as step 1, applied to roles by guid.
			List<Role> sqlRoles = Role.selectAllObjects(sqlConnection);

			ldapRoleGuids = new ArrayList<String>();

			for (Role ldapRole : ldapRoles)
				ldapRoleGuids.add(ldapRole.getGuid());

			for (Role sqlRole : sqlRoles) {

				if (sqlRole.getStatus().equals("A")) {

					if (sqlRole.getGuid() != null && !sqlRole.getGuid().isEmpty()) {

						if (!ldapRoleGuids.contains(sqlRole.getGuid())) {
							sqlRole.setStatus("D");
							sqlRole.setLastUpdatedUserId("1");
							sqlRole.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
							Role.updateObject(sqlRole, sqlConnection);
						}
					}
				}
			}
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		try {
			// insert or update ldap roles in sql
			for (Role ldapRole : ldapRoles) {

				// Step 4: role upsert by guid, keeping the id, status and type of a matched SQL
				// row.
				Role matchedSqlRole = Role.selectObjectByCondition("guid", ldapRole.getGuid(), sqlConnection);

				if (matchedSqlRole != null) {

					ldapRole.setId(matchedSqlRole.getId());
					ldapRole.setStatus(matchedSqlRole.getStatus());
					ldapRole.setType(matchedSqlRole.getType());
					ldapRole.setLastUpdatedUserId("1");
					ldapRole.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));

					Role.updateObject(ldapRole, sqlConnection);
				}

				else {

					ldapRole.setStatus("A");
					ldapRole.setType("E");
					ldapRole.setCreatedUserId("1");
					ldapRole.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
					ldapRole.setLastUpdatedUserId("1");
					ldapRole.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
					Role.insertObject(ldapRole, sqlConnection);

				}
			}
		}

		catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			result = false;
		}

		// Step 5: rebuild mappings for active type E users. This step sits outside any try block,
		// so its failures reach the caller instead of clearing result.
		List<User> externalUsers = User.selectObjectsByCondition("type", "E", sqlConnection);

		for (User externalUser : externalUsers) {

			if (externalUser.getStatus().equals("A")) {

				// memberOf values are group DNs. Each is matched to a type E role through its
				// distinguishedName.
				List<String> memberOfs = getUserAttributes("memberOf", externalUser.getUserPrincipal(),
						ldapConnection);

				for (String memberOf : memberOfs) {

					// Double-brace initialization makes an anonymous HashMap subclass, which is
					// why the serial warning is suppressed. It captures memberOf, so that variable
					// must stay effectively final.
					Role externalRole = Role.selectObjectByCondition(new HashMap<String, Object>() {
						{
							put("type", "E");
							put("distinguishedName", memberOf);
						}
					}, sqlConnection);

					if (externalRole != null) {

						UserRoleMapping externalURMapping = UserRoleMapping
								.selectObjectByCondition(new HashMap<String, Object>() {
									{
										put("userId", externalUser.getId());
										put("roleId", externalRole.getId());
									}
								}, sqlConnection);

						// A missing mapping is inserted; an existing one is passed to updateObject
						// as it was found.
						if (externalURMapping == null) {

							UserRoleMapping urMapping = new UserRoleMapping();
							urMapping.setUserId(externalUser.getId());
							urMapping.setRoleId(externalRole.getId());
							UserRoleMapping.insertObject(urMapping, sqlConnection);
						}

						else
							UserRoleMapping.updateObject(externalURMapping, sqlConnection);
					}
				}

				// Next, delete the mappings returned by getExternalRoleMappings whose role DN is
				// no longer among the user's memberOf values, for example after the user leaves a
				// directory group.
				List<UserRoleMapping> externalURMappings = UserRoleMapping.getExternalRoleMappings(externalUser,
						sqlConnection);

				for (UserRoleMapping externalURMapping : externalURMappings) {

					Role externalRole = Role.selectObjectByCondition("id", externalURMapping.getRoleId(),
							sqlConnection);

					// A mapping whose role id no longer resolves to a role is kept.
					if (externalRole != null)
						if (!memberOfs.contains(externalRole.getDistinguishedName()))
							UserRoleMapping.deleteObject(externalURMapping, sqlConnection);

				}

			}
		}

		try {
			ldapConnection.close();
		} catch (NamingException e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	private static String getDomainName(String username, String authenticatedUser) throws NamingException {
		String domainName = null;
		// use the domain name that user provided or environment domain
		// name
		if (username == null) {

			username = authenticatedUser;
		}

		if (username.contains("@")) {
			domainName = username.substring(username.indexOf("@") + 1);
		} else if (username.contains("\\")) {
			domainName = username.substring(0, username.indexOf("\\"));
		} else if (authenticatedUser.contains("@")) {
			domainName = authenticatedUser.substring(authenticatedUser.indexOf("@") + 1);
		} else {
			domainName = ldapConfiguration.get("DOMAIN_NAME");
		}

		return domainName;
	}

	// escapes RFC 4515 special characters in a search filter value
	private static String escapeFilterValue(String value) {
		// Null passes through unchanged. Example: a*b becomes a\2ab, so the asterisk matches
		// literally rather than as a wildcard. All other characters are copied as they are.
		if (value == null)
			return null;
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Example: corp.local becomes DC=corp,DC=local. Empty labels from leading or doubled dots are
	 * dropped, so .corp..local gives the same result.
	 */
	private static String toDC(String domainName) {
		StringBuilder buf = new StringBuilder();
		for (String token : domainName.split("\\.")) {
			if (token.length() == 0)
				continue; // defensive check
			if (buf.length() > 0)
				buf.append(",");
			buf.append("DC=").append(token);
		}
		return buf.toString();
	}

	@SuppressWarnings("unused")
	private static String getGuidFromByteArray(byte[] objectGuid) {
		String guid = "";

		guid = Util.convertBytesToHexString(objectGuid);

		return guid;
	}
}
