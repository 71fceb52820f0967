/*
 * Provides one shared JDBC connection, drawn from a HikariCP pool that is built lazily for a MySQL
 * database. Settings are read from Database.getDatabaseConfiguration() when the class loads. The
 * pool is created on the first getDataSource call, which happens while the connection field is
 * initialized. getConnection hands out that same connection while it is still valid and swaps in a
 * fresh pool connection otherwise. setConnection replaces the shared connection directly.
 */
package com.selnenor.dittorulebased.client.api.model;

import com.selnenor.configuration.Database;
import com.selnenor.configuration.Log;
import com.selnenor.security.EncryptionSalt;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Custom class  to Connect Database
 *
 */
public class ConnectModel {
    static Logger logger = LogManager.getLogger(ConnectModel.class.getName());

    // database connection settings
    static Map<String, String> dbConfiguration = Database.
            getDatabaseConfiguration();

    private static DataSource dataSource;

    /**
     * Builds the pool on the first call and returns that same pool on every later call.
     */
    private static DataSource getDataSource() {
        if (null == dataSource) {
            System.out.println("No DataSource is available. We will create a new one.");
            createDataSource();
        }
        return dataSource;
    }

    private static void createDataSource() {
        HikariConfig hikariConfig = getHikariConfig();
        System.out.println("Configuration is ready.");
        System.out.println("Creating the HikariDataSource and assigning it as the global");
        dataSource = new HikariDataSource(hikariConfig);
    }

    /**
     * The pool keeps at least 1 idle connection and at most 5. Timeouts are given in milliseconds:
     * 30 s gives 30000 for acquiring a connection and for validation, 1800 s gives 1800000 as a
     * connection's maximum life, and 600 s gives 600000 for idle time.
     */
    private static HikariConfig getHikariConfig() {
        System.out.println("Creating the config with HikariConfig with maximum pool size of 5");
        HikariConfig hikariConfig = new HikariConfig();

        String jdbcURL = "jdbc:mysql://" + dbConfiguration.get("SQL_HOST") + ":" +
                dbConfiguration.get("SQL_PORT") + "/" + dbConfiguration.get("SQL_DATABASE_NAME")
                + "?useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode="
                + "false&serverTimezone=" + dbConfiguration.get("SQL_TIMEZONE");

        hikariConfig.setJdbcUrl(jdbcURL);
        hikariConfig.setUsername(dbConfiguration.get("SQL_USER"));

        // The stored password is encrypted. It is decrypted with the SQL_CREDENTIALS value before
        // the pool receives it.
        String encryptedPassword = dbConfiguration.get("SQL_PASSWORD");
        hikariConfig.setPassword(EncryptionSalt.decrypt(encryptedPassword,
                dbConfiguration.get("SQL_CREDENTIALS")));

        hikariConfig.setDriverClassName("com.mysql.cj.jdbc.Driver");
        hikariConfig.setPoolName("DittoAI_Pool-1");
        hikariConfig.setMinimumIdle(1);
        hikariConfig.setMaximumPoolSize(5);
        hikariConfig.setConnectionTimeout(Duration.ofSeconds(30).toMillis());
        hikariConfig.setMaxLifetime(Duration.ofSeconds(1800).toMillis());
        hikariConfig.setIdleTimeout(Duration.ofSeconds(600).toMillis());
        hikariConfig.setValidationTimeout(Duration.ofSeconds(30).toMillis());
        hikariConfig.addDataSourceProperty("cachePrepStmts", "true");
        hikariConfig.addDataSourceProperty("prepStmtCacheSize", "250");
        hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        return hikariConfig;
    }

    /**
     * If the pool cannot supply a connection within the 30 s timeout, the SQLException is logged
     * and null is returned instead of being thrown.
     */
    static Connection getPoolConnection() {

        Connection con = null;
        try {
            con = getDataSource().getConnection();
        } catch (SQLException ex) {
            logger.error(Log.getAllStackTraces(ex));
        }

        return con;
    }

    /**
     * This static field must stay below dbConfiguration. Its initializer builds the pool, which
     * reads dbConfiguration, and static fields are initialized in textual order.
     */
    static Connection connection = getPoolConnection();

    /**
     * Synchronized, so checking and replacing the shared field happens for one caller at a time.
     * Every caller receives the same Connection object. If a caller closes it, isValid reports
     * false on the next call, and a new connection is drawn from the pool.
     */
    public static synchronized Connection getConnection() {
        Connection result = null;
        try {
            // isValid(0) checks with no timeout. The one shared connection is reused while valid
            // and replaced otherwise, after the pool is told to retire it. A failure here returns
            // null.
            if (connection != null && connection.isValid(0)) {
                result = connection;
            } else {
                if (connection != null) {
                    ((HikariDataSource) getDataSource()).evictConnection(connection);
                }
                connection = getPoolConnection();
                result = connection;
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }

        return result;

    }

    /**
     * Passing null makes the next getConnection call skip eviction and draw a new pool connection.
     */
    public static void setConnection(Connection con) {
        connection = con;
    }

}
