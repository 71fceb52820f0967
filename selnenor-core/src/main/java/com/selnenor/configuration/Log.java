/*
 * Points Log4j 2 at configuration/log4j.properties under the working directory, and formats a
 * throwable's stack frames into one string for the other classes' error logs.
 */
package com.selnenor.configuration;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class Log {

	static Logger logger = LogManager.getLogger(Log.class.getName());

	public static Boolean initiateServerLogConfiguration() {
		Boolean result = false;

		try {
			String currentDirectory = System.getProperty("user.dir");
			String logConfigurationFile = currentDirectory + File.separator + "configuration" + File.separator + "log4j.properties";
			// The cast needs the Log4j core implementation; setting the location makes the context
			// reload its configuration from that file.
			LoggerContext context = (LoggerContext) LogManager.getContext(false);
			File file = new File(logConfigurationFile);
			context.setConfigLocation(file.toURI());
			logger.debug("Log Configuration File: " + logConfigurationFile);
			result = true;
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}

		return result;
	}

	public static String getAllStackTraces(Throwable throwable) {
		String result = null;

		try {
			// Starts empty, so a throwable with no frames yields an empty string; two frames give
			// a tab-indented line for each, Index_0 then Index_1. Only the frames are included,
			// not the message or any causes.
			result = "";
			StackTraceElement[] stackTraces = throwable.getStackTrace();
			for (int i=0; i < stackTraces.length; i++) {
				result = result + "\n\tIndex_" + i + ":" + stackTraces[i].toString();
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		
		return result;
	}

}
