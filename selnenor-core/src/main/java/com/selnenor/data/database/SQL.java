/*
 * Opens JDBC connections and runs statements for the MySQL helpers. Connections come either from
 * DriverManager, with the URL taken from a string, a configuration map, separate parts or a
 * DataSource record whose password is decrypted first, or from one lazily created Hikari pool that
 * all callers share. execute and executeQuery wrap prepareStatement, and JDBC failures are logged
 * and turned into null or false.
 */
package com.selnenor.data.database;

import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.security.EncryptionSalt;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SQL {
	
	static Logger logger = LogManager.getLogger(SQL.class.getName());

	/**
	 * Class.forName loads the driver by name before DriverManager is asked for a connection; a
	 * missing class or a refused connection both return null.
	 */
	public static Connection openConnection(String driver, String connectionString) {
		Connection result = null;
		try {
			Class.forName(driver);
			result = DriverManager.getConnection(connectionString);	
		}catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		} catch (ClassNotFoundException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Builds a jdbc:mysql URL from the SQL_HOST, SQL_PORT, SQL_DATABASE_NAME, SQL_USER,
	 * SQL_PASSWORD and SQL_TIMEZONE entries, passing the user and password as URL parameters; the
	 * password is used as stored, while the pool path decrypts it.
	 */
	public static Connection openConnection(String driver, Map<String, String> databaseConfigurationMap) {
		Connection result = null;
		try {
			Class.forName(driver);
			result = DriverManager.getConnection("jdbc:mysql://" +
					databaseConfigurationMap.get("SQL_HOST")+":"+databaseConfigurationMap.get("SQL_PORT")+"/"+
					databaseConfigurationMap.get("SQL_DATABASE_NAME")+"?user="+databaseConfigurationMap.get("SQL_USER")+
					"&password="+databaseConfigurationMap.get("SQL_PASSWORD")+"&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone="+
					databaseConfigurationMap.get("SQL_TIMEZONE"));	
		}catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		} catch (ClassNotFoundException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	public static Connection openConnection(String driver, String dbSubType, String dbHost, String dbPort, String dbName, String dbUsername, String dbPassword) {
		Connection result = null;
		try {
			Class.forName(driver);
			result = DriverManager.getConnection(Util.buildConnectionString(dbSubType, dbHost, dbPort, dbName, dbUsername, dbPassword));	
		}catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		} catch (ClassNotFoundException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Only the MYSQL subtype is handled; any other subtype falls through the switch and returns
	 * null. The stored password is decrypted with the record's salt before the URL is built.
	 */
	public static Connection openConnection(DataSource dataSource) {
		Connection result = null;
		try {
			switch(dataSource.getSubType()) {
				case "MYSQL":
					Class.forName(MySQL.DRIVER);
					String decryptedPassword = EncryptionSalt.decrypt(dataSource.getDbPassword(), dataSource.getDbSalt());
					result = DriverManager.getConnection(Util.buildConnectionString(dataSource.getSubType(), dataSource.getDbHost(), dataSource.getDbPort(), dataSource.getDbName(), dataSource.getDbUsername(), decryptedPassword));
				break;
			}
		}catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		} catch (ClassNotFoundException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Shared pool, created once by openPoolConnection and reused afterwards; configuration maps
	 * passed to later calls are ignored once it exists.
	 */
	static HikariDataSource pool;

	/**
	 * A connection from one pool that the first call builds from the database.properties map; the
	 * password is decrypted with SQL_CREDENTIALS.
	 */
	public static synchronized Connection openPoolConnection(Map<String, String> databaseConfigurationMap) {
		Connection result = null;
		try {
			// The method is synchronized, so two first callers cannot each build a pool.
			if (pool == null) {
				HikariConfig config = new HikariConfig();
				config.setDriverClassName(MySQL.DRIVER);
				config.setJdbcUrl("jdbc:mysql://" + databaseConfigurationMap.get("SQL_HOST") + ":" + databaseConfigurationMap.get("SQL_PORT")
						+ "/" + databaseConfigurationMap.get("SQL_DATABASE_NAME") + "?serverTimezone=" + databaseConfigurationMap.get("SQL_TIMEZONE"));
				config.setUsername(databaseConfigurationMap.get("SQL_USER"));
				config.setPassword(EncryptionSalt.decrypt(databaseConfigurationMap.get("SQL_PASSWORD"), databaseConfigurationMap.get("SQL_CREDENTIALS")));
				pool = new HikariDataSource(config);
			}
			// Each call borrows a connection from the pool; closing it returns it to Hikari rather
			// than ending the physical connection.
			result = pool.getConnection();
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * Returns true only when close completes without a SQLException.
	 */
	public static Boolean closeConnection(Connection connection) {
		Boolean result = false;
		try {
			connection.close();
			result = true;
		} catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	/**
	 * Reports true for a null or closed connection. A SQLException from isClosed is logged and
	 * reported as false, and unlike MySQL.isConnectionValid this check never contacts the server.
	 */
	public static Boolean isAnyConnectionIssue(Connection connection) {
		Boolean result = false;
		try {
			if(connection == null || connection.isClosed()) {
				result = true;
			}
		} catch (SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	public static Boolean execute(String query, Connection connection) {
		Boolean result = false;
		// try-with-resources closes the statement after it runs; true means only that no
		// SQLException occurred, not that any rows changed.
		try (PreparedStatement statement = connection.prepareStatement(query)) {
			statement.execute();
			result = true;
		}catch(SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
	
	public static ResultSet executeQuery(String query, Connection connection) {
		ResultSet result = null;
		try {
			// The statement is left open because closing a Statement also closes its ResultSet,
			// which the caller still reads.
			PreparedStatement statement = connection.prepareStatement(query);
			result = statement.executeQuery();
		}catch(SQLException e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}
}
