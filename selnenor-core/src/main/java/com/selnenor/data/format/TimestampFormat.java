/*
 * Turns a value into a java.sql.Timestamp. It first tries to parse the value's text as an ISO
 * local date-time, and if that fails it falls back to the value itself when it is a Date, or to
 * JDBC timestamp text.
 */
package com.selnenor.data.format;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimestampFormat {

	static Logger logger = LogManager.getLogger(TimestampFormat.class.getName());

	public static Timestamp tsChecker(Object timestamp) {

		Date date = null;
		try {
			LocalDateTime ldt = LocalDateTime.parse(timestamp.toString());
			date = Timestamp.valueOf(ldt);
		} catch (DateTimeParseException e) {
			// Any other text must be in JDBC escape form, or valueOf throws
			// IllegalArgumentException. A null argument fails earlier, at toString.
			date = timestamp instanceof Date ? (Date) timestamp : Timestamp.valueOf(timestamp.toString());
		}

		return new Timestamp(date.getTime());

	}
}
