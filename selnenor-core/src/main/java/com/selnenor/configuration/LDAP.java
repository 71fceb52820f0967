package com.selnenor.configuration;

import java.util.Map;

public class LDAP {

	/**
	 * Reads configuration/ldap.properties under the working directory, parsed as database.properties is.
	 */
	public static Map<String, String> getLdapConfiguration() {
		return Database.getDatabaseConfiguration(System.getProperty("user.dir") + "/configuration/ldap.properties");
	}

}
