package com.selnenor.service;

import com.selnenor.configuration.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks the operating system's service manager for the state of a service.
 */
public class ServiceController {

	static Logger logger = LogManager.getLogger(ServiceController.class.getName());

	public enum OPERATING_SYSTEM_TYPE { WINDOWS }

	public enum SERVICE_STATUS { STOPPED, START_PENDING, STOP_PENDING, RUNNING, CONTINUE_PENDING, PAUSE_PENDING, PAUSED, INCONCLUSIVE }

	/**
	 * On Windows, reads the STATE line of "sc query NAME" (for example "STATE : 4  RUNNING").
	 * INCONCLUSIVE when no state can be read.
	 */
	public static SERVICE_STATUS getServiceStatus(String serviceName, OPERATING_SYSTEM_TYPE operatingSystemType) {
		SERVICE_STATUS result = SERVICE_STATUS.INCONCLUSIVE;
		try {
			if (operatingSystemType == OPERATING_SYSTEM_TYPE.WINDOWS) {
				Process process = new ProcessBuilder("sc", "query", serviceName).redirectErrorStream(true).start();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] values = line.trim().split("\\s+");
						if (values.length == 4 && values[0].equals("STATE")) {
							result = SERVICE_STATUS.valueOf(values[3]);
						}
					}
				}
				process.waitFor();
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

}
