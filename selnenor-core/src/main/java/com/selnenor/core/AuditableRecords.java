/*
 * Base class holding the four audit values as plain fields with getters and setters. Role writes
 * and reads them under the keys createdUserId, createdTimestamp, lastUpdatedUserId and
 * lastUpdatedTimestamp, and leaves the two created values out of its updates.
 */
package com.selnenor.core;

import java.sql.Timestamp;

/**
 * The audit columns that every record table carries: who created and last updated a row, and when.
 */
public class AuditableRecords {

	private String createdUserId;
	/**
	 * Null until set; Role reads it through TimestampFormat.tsChecker.
	 */
	private Timestamp createdTimestamp;
	private String lastUpdatedUserId;
	private Timestamp lastUpdatedTimestamp;

	public String getCreatedUserId() { return createdUserId; }
	public void setCreatedUserId(String createdUserId) { this.createdUserId = createdUserId; }
	public Timestamp getCreatedTimestamp() { return createdTimestamp; }
	public void setCreatedTimestamp(Timestamp createdTimestamp) { this.createdTimestamp = createdTimestamp; }
	public String getLastUpdatedUserId() { return lastUpdatedUserId; }
	public void setLastUpdatedUserId(String lastUpdatedUserId) { this.lastUpdatedUserId = lastUpdatedUserId; }
	public Timestamp getLastUpdatedTimestamp() { return lastUpdatedTimestamp; }
	public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) { this.lastUpdatedTimestamp = lastUpdatedTimestamp; }

}
