/*
 * Reads the database settings as key:value text lines into a map of strings, from
 * configuration/database.properties under the working directory or from a given path. Both
 * overloads parse the same way. A file that can't be opened is logged and gives an empty map
 * rather than null.
 */
package com.selnenor.configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Database {

	static Logger logger = LogManager.getLogger(Database.class.getName());

	public static Map<String, String> getDatabaseConfiguration() {
		Map<String, String> result = null;

		try {
			result = new HashMap<>();
			String currentDirectory = System.getProperty("user.dir");
			String databaseConfigurationFile = currentDirectory + "/configuration/database.properties";
			logger.debug("Database Configuration File: " + databaseConfigurationFile);
			File file = new File(databaseConfigurationFile);
			Scanner fileScanner = new Scanner(file);
			while(fileScanner.hasNextLine()) {
				String line = fileScanner.nextLine();
				if((line != null) && (line != "")) {
					// Splits on every colon and keeps only the first two pieces, untrimmed:
					// host:db:3306 stores key host with value db. Lines without a colon are
					// skipped, and a later duplicate key wins.
					String[] values = line.split(":");
					if(values.length >= 2) {
						result.put(values[0], values[1]);
					}
				}
			}
			fileScanner.close();
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}
	
	public static Map<String, String> getDatabaseConfiguration(String databaseConfigurationFile) {
		Map<String, String> result = null;

		try {
			result = new HashMap<>();
			// A null path falls back to the same default file that the no-argument overload reads.
			if (databaseConfigurationFile == null) {
				String currentDirectory = System.getProperty("user.dir");
				databaseConfigurationFile = currentDirectory + "/configuration/database.properties";
			}
			logger.debug("Database Configuration File: " + databaseConfigurationFile);
			File file = new File(databaseConfigurationFile);
			Scanner fileScanner = new Scanner(file);
			while(fileScanner.hasNextLine()) {
				String line = fileScanner.nextLine();
				if((line != null) && (line != "")) {
					String[] values = line.split(":");
					if(values.length >= 2) {
						result.put(values[0], values[1]);
					}
				}
			}
			fileScanner.close();
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

}
