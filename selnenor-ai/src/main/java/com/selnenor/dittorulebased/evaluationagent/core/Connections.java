/*
 * Wraps a single application-database connection drawn from a pool configured by the static
 * database settings. Each getConnection call opens a new pooled connection, stores it in the field
 * and returns it only if it passes the validity check, else null. closeAllConnections closes
 * whichever connection was stored last, so callers pair each use with a close in a finally block.
 */
package com.selnenor.dittorulebased.evaluationagent.core;

import com.selnenor.configuration.Database;
import com.selnenor.configuration.Log;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.database.SQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Connections {
    static Logger logger = LogManager.getLogger(Connections.class.getName());
    /**
     * Loaded once, when the class is initialised, and shared by every instance.
     */
    static Map<String, String> dbConfiguration = Database.getDatabaseConfiguration();
    Connection connection;

    public Connection getConnection() {
        Connection result = null;

        try {
            if(openPoolConnection())
            {
                result = this.connection;
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Any error is logged and gives false; the field may then hold a connection that failed the
     * validity check.
     */
    private Boolean openPoolConnection()
    {
        Boolean result = false;
        try {
            this.connection = SQL.openPoolConnection(dbConfiguration);

            if (MySQL.isConnectionValid(this.connection)) {
                result = true;
            }
        } catch (Exception e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }

    /**
     * Only SQLException is caught and turned into false; the field must already hold a connection,
     * as it does once getConnection has been called.
     */
    public Boolean closeAllConnections() {
        Boolean result = false;
        try {
            logger.debug("Close All Connection for Application Database.");
            this.connection.close();
            result = true;
        } catch (SQLException e) {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }

    /**
     * Checks the stored connection without opening a new one, returning false on any error.
     */
    public Boolean isConnectionValid()
    {
        Boolean result = false;
        try
        {
            if (MySQL.isConnectionValid(this.connection))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            logger.error(Log.getAllStackTraces(e));
        }
        return result;
    }
}
