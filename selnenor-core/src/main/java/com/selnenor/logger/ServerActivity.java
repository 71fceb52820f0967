/*
 * Formats an AI activity into one info-level line on a static Log4j logger.
 */
package com.selnenor.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes one line an activity to the server log.
 */
public class ServerActivity {

	static Logger logger = LogManager.getLogger(ServerActivity.class.getName());

	public static void setLog(Activity.AI_TYPE type, Activity.STATUS status, String message, String detail) {
		// A null or empty detail adds nothing; otherwise the line reads like "TRAIN PASS: done (3
		// rows)".
		logger.info(type + " " + status + ": " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
	}

}
