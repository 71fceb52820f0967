package com.selnenor.data.file;

import com.selnenor.configuration.Log;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Util {

	static Logger logger = LogManager.getLogger(Util.class.getName());

	/**
	 * Two lower-case hex digits a byte, in order.
	 */
	public static String convertBytesToHexString(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (byte b : bytes) {
			result.append(String.format("%02x", b));
		}
		return result.toString();
	}

	/**
	 * Reads back an object written with Java serialization; null when the bytes are null or unreadable.
	 */
	public static Object convertBytesToObject(byte[] bytes) {
		Object result = null;
		try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			result = input.readObject();
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

}
