/*
 * Runs SELECT 1 repeatedly over one JDBC connection and retries the whole pass when an
 * SQLException is thrown. Each pass closes the connection after query 100, so the next
 * executeQuery fails. The catch block then counts down retryCount, and the finally block reopens
 * the closed connection before the next pass.
 */
package com.selnenor.dittorulebased.evaluationagent.test;

import com.selnenor.data.database.MySQL;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TestConnectionError {

	public static void main(String[] args) throws SQLException, InterruptedException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int retryCount = 5;
		boolean transactionCompleted = false;
		do {
			try {
				// After a failed pass, the finally block has already reopened the connection, so a
				// new one is opened here only on the first pass.
				if (conn == null || conn.isClosed())
					conn = MySQL.openConnection("com.mysql.cj.jdbc.Driver",
						System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.5:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));
				stmt = conn.createStatement();
				String query = "SELECT 1";
				for (int i = 0; i < 100000; i++) {
					System.out.println("Execute query: "+i);
					rs = stmt.executeQuery(query);
					while (rs.next()) {

					}
					if (i == 100) { // simulate sql exception
						conn.close();
					}
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
				conn.close();
				conn = null;
				transactionCompleted = true;
				System.out.println("Transaction Completed: " + transactionCompleted);
			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
				// The do-while ends after five caught SQLExceptions, or as soon as one pass
				// completes.
				retryCount--;
			} finally {
				// After a completed pass conn is already null, so nothing is reopened.
				if (conn != null && conn.isClosed()) {
					conn = MySQL.openConnection("com.mysql.cj.jdbc.Driver",
							System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.5:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));
				}
			}
		} while (transactionCompleted == false && retryCount > 0);
	}

}
