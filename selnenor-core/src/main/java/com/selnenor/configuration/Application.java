/*
 * Reads the application settings as key:value text lines into a map of strings, from
 * configuration/application.properties under the working directory or from a given path. Both
 * overloads parse the same way. On a read error the exception is logged and the map keeps whatever
 * was put before it, so a file that can't be opened gives an empty map rather than null.
 */
package com.selnenor.configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Application {

	static Logger logger = LogManager.getLogger(Application.class.getName());

	public static Map<String, String> getApplicationConfiguration() {
		Map<String, String> result = null;

		try {
			result = new HashMap<>();
			String currentDirectory = System.getProperty("user.dir");
			String applicationConfigurationFile = currentDirectory + "/configuration/application.properties";
			logger.debug("Application Configuration File: " + applicationConfigurationFile);
			File file = new File(applicationConfigurationFile);
			Scanner fileScanner = new Scanner(file);
			while(fileScanner.hasNextLine()) {
				String line = fileScanner.nextLine();
				if((line != null) && (line != "")) {
					// Splits on every colon and keeps only the first two pieces, untrimmed:
					// url:jdbc:mysql stores key url with value jdbc. Lines without a colon are
					// skipped, and a later duplicate key replaces an earlier one.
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
	
	public static Map<String, String> getApplicationConfiguration(String applicationConfigurationFile) {
		Map<String, String> result = null;

		try {
			result = new HashMap<>();
			// A null path falls back to the same default file that the no-argument overload reads.
			if (applicationConfigurationFile == null) {
				String currentDirectory = System.getProperty("user.dir");
				applicationConfigurationFile = currentDirectory + "/configuration/application.properties";
			}
			logger.debug("Application Configuration File: " + applicationConfigurationFile);
			File file = new File(applicationConfigurationFile);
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
