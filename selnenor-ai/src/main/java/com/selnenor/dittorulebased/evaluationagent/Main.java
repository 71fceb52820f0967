/*
 * Runs a long-lived evaluation agent: it loads its agent record and the project's training and
 * evaluation data sources from the application database, then follows the evaluation database's
 * MySQL binary log. Each insert into the evaluation table has its new rows turned into column-name
 * maps, which go with both data sources to Evaluating.autoEvaluateInstances. The agent's event
 * counters and timestamps are written back to the application database along the way. The static
 * fields and the local tableMap are shared between main and the listener callbacks, so they must
 * be set before connect. The order is: configuration, then agent and data sources, then client
 * setup, then listeners, then connect.
 */
package com.selnenor.dittorulebased.evaluationagent;

import com.github.shyiko.mysql.binlog.BinaryLogClient;
import com.github.shyiko.mysql.binlog.event.DeleteRowsEventData;
import com.github.shyiko.mysql.binlog.event.Event;
import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.UpdateRowsEventData;
import com.github.shyiko.mysql.binlog.event.WriteRowsEventData;
import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Log;
import com.selnenor.core.Agent;
import com.selnenor.core.DataSource;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.format.TimestampFormat;
import com.selnenor.dittorulebased.core.Evaluating;
import com.selnenor.dittorulebased.evaluationagent.core.Configurations;
import com.selnenor.dittorulebased.evaluationagent.core.Connections;
import com.selnenor.security.EncryptionSalt;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {
    static Logger logger = LogManager.getLogger(Main.class.getName());
    /**
     * Mutated and written back by both listeners, and replaced by a fresh database copy on each
     * matching insert, so callbacks always work on whichever instance was loaded last.
     */
    static Agent agent;
    static BinaryLogClient binaryLogClient;
    static Connections connections;
    static Configurations configurations;
    /**
     * Chosen by phase type in the loop below; if several sources share a phase the last one listed
     * wins, and a missing phase leaves its field null.
     */
    static DataSource trainingDataSource;
    static DataSource evaluationDataSource;

    public static void main(String[] args) throws IOException{
        // HashMap for Table Map Event Data
        Map<String, Object> tableMap = new HashMap<>();

        // Initial Server Log, Application and Database Configuration
        Log.initiateServerLogConfiguration();
        connections = new Connections();
        configurations = new Configurations();
        // Must run before the agent lookup, because the agent id used there comes from this
        // configuration.
        configurations.setApplicationConfigurations();

        // Everything below needs agent and evaluationDataSource to be set: a failure here is
        // logged and the agent stops.
        try
        {
            // Set Agent Object Data from Database and Table
            agent = Agent.selectObjectByCondition("id", configurations.getAgentId(), connections.getConnection());
            // Data sources are looked up by the agent's project id, and each call to getConnection
            // opens a fresh pooled connection.
            List<DataSource> dataSources = DataSource.selectObjectsByCondition("projectId", agent.getProjectId(), connections.getConnection());

            for (DataSource dataSource : dataSources)
            {
                if (dataSource.getPhaseType().equals("TRAINING"))
                {
                    trainingDataSource = dataSource;
                }
                else if (dataSource.getPhaseType().equals("EVALUATION"))
                {
                    evaluationDataSource = dataSource;
                }
            }
        }
        catch (Exception e)
        {
            logger.error(Log.getAllStackTraces(e));
            // The finally block still closes the application connection before this return leaves
            // main.
            return;
        }
        finally {
            // Close Application Database Connection
            connections.closeAllConnections();
        }

        // The port is stored as a string and must parse as an int. A failure here is logged and
        // the agent stops.
        try
        {
            // Decrypt Password for Evaluation Data Source
            String decryptedDbPassword = EncryptionSalt.decrypt(evaluationDataSource.getDbPassword(), evaluationDataSource.getDbSalt());
            // Initialize Binary Log Client for evaluation Data Source
            binaryLogClient =
                    new BinaryLogClient(evaluationDataSource.getDbHost(), Integer.parseInt(evaluationDataSource.getDbPort()), evaluationDataSource.getDbUsername(), decryptedDbPassword);
        }
        catch (Exception e)
        {
            // If no EVALUATION data source was found, evaluationDataSource is null, the password
            // lookup above throws, and the agent stops here.
            logger.error(Log.getAllStackTraces(e));
            return;
        }

        // Set Binary Log Client Parameter
        binaryLogClient.setConnectTimeout(30000);
        // All values are milliseconds: 30000 allows 30 s to connect, 300000 sets a 5-minute
        // keep-alive interval and 60000 a one-minute heartbeat interval.
        binaryLogClient.setKeepAliveInterval(300000);
        binaryLogClient.setHeartbeatInterval(60000);
        // Offsets the client's default server id by the numeric agent id, so agents reading the
        // same MySQL server present different replica server ids, as MySQL requires of concurrent
        // replicas.
        binaryLogClient.setServerId(binaryLogClient.getServerId() + Integer.valueOf(agent.getId()));

        binaryLogClient.registerLifecycleListener(new BinaryLogClient.LifecycleListener() {
            @Override
            public void onConnect(BinaryLogClient binaryLogClient) {
                logger.info("OnConnect()");
                Long serverId = binaryLogClient.getServerId();
                Long connectionId = binaryLogClient.getConnectionId();
                // Storing the server and connection ids on the agent row lets the application
                // database show which binlog session this agent holds; they are rewritten on every
                // (re)connect.
                agent.setServerId(serverId.toString());
                agent.setConnectionId(connectionId.toString());

                try
                {
                    // The finally closes this pooled connection even if the update throws, and the
                    // exception then leaves the callback.
                    Agent.updateObjectByCondition("id", agent.getId(), agent, connections.getConnection());
                }
                finally {
                    // Close Application Database Connection
                    connections.closeAllConnections();
                }
            }

            @Override
            public void onCommunicationFailure(BinaryLogClient binaryLogClient, Exception e) {
                // The client closes the channel itself and its keep-alive thread reconnects.
                logger.error("OnCommunicationFailure() {}", Log.getAllStackTraces(e));
            }

            @Override
            public void onEventDeserializationFailure(BinaryLogClient binaryLogClient, Exception e) {
                logger.error("onEventDeserializationFailure() {}", Log.getAllStackTraces(e));
            }

            @Override
            public void onDisconnect(BinaryLogClient binaryLogClient) {
                logger.warn("OnDisconnect(). Trying to reconnect.");
            }
        });
        // Row events carry only a numeric table id, and MySQL writes a table-map event before the
        // row events of each table, so tableMap is filled first and consulted later.
        binaryLogClient.registerEventListener(new BinaryLogClient.EventListener() {

            public void onEvent(Event event) {
                List<Map<String, Object>> rowMaps = null;
                // Captured before the agent is reloaded, so the incoming-event update below writes
                // back this in-memory outgoing count rather than the reloaded one.
                int outgoingEvent = agent.getOutgoingEvent();

                // A later table-map event for the same schema and table overwrites the stored id,
                // so the lookup always uses the most recent mapping.
                if (event.getData() instanceof TableMapEventData)
                {
                    // Get Table Map Event Data from Binary Log, and store it in HashMap
                    TableMapEventData tableData = event.getData();
                    // Keyed by schema and table name.
                    tableMap.put(tableData.getDatabase() + "." + tableData.getTable(), tableData.getTableId());
                }
                else if (event.getData() instanceof WriteRowsEventData)
                {
                    // Get Insert Event Data
                    WriteRowsEventData eventData = event.getData();

                    // Check if event is from evaluation Data Source
                    if (Long.valueOf(eventData.getTableId()).equals(tableMap.get(evaluationDataSource.getDbName() + "." + evaluationDataSource.getDbTableName())))
                    {
                        // Set Agent object from Database to get latest data
                        try
                        {
                            agent = Agent.selectObjectByCondition("id", configurations.getAgentId(), connections.getConnection());
                        }
                        finally
                        {
                            // Close Application Database Connection
                            connections.closeAllConnections();
                        }

                        // Logging Incoming Event
                        logger.debug("Incoming event: " + event.getData() + ". This event will be processed.");
                        // A write to any other table, or one seen before its table-map event
                        // (lookup gives null, equals fails), skips this whole block.
                        logger.info("Incoming event: " + "WriteRowsEventData. This event will be processed.");

                        // startTime spans column lookup, row mapping, the agent update and
                        // evaluation; the difference to endTime is logged in ms.
                        Timestamp startTime = new Timestamp(System.currentTimeMillis());
                        // Created empty for each event; if the column lookup fails it stays empty,
                        // which leads to the warning below instead of an evaluation.
                        rowMaps = new ArrayList<Map<String, Object>>();

                        // Connection for Evaluation Data Source
                        Connection evaluationDataSourceConnection = null;

                        // List of Column Names
                        List<String> columnNames = null;

                        try
                        {
                            // Check evaluationDataSourceConnection
                            if (!MySQL.isConnectionValid(evaluationDataSourceConnection))
                            {
                                // Open Connection for evaluation Data Source
                                evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
                            }

                            // Get Column Names
                            columnNames = MySQL.selectColumnNames(evaluationDataSource.getDbTableName(), evaluationDataSourceConnection);

                            // Get Inserted Rows
                            List<Serializable[]> rowDatas = eventData.getRows();

                            // Iterate through rows
                            for (Serializable[] rowData : rowDatas)
                            {
                                Map<String, Object> rowMap = new HashMap<String, Object>();
                                // Values are paired with names by position: names [id, score] and
                                // row [7, 0.9] give {id=7, score=0.9}, so the name list must
                                // follow the table's column order.
                                Integer columnCounter = 0;

                                // Iterate through columns
                                for (String columnName : columnNames)
                                {
                                    // Insert Row Values to Row map
                                    rowMap.put(columnName, rowData[columnCounter]);

                                    // A row with fewer values than names runs past the array; the
                                    // exception is caught below and only rows mapped before it are
                                    // kept.
                                    columnCounter = columnCounter + 1;
                                }

                                // Add Row Map to List of Row Maps
                                rowMaps.add(rowMap);
                            }
                        }
                        catch (Exception e)
                        {
                            // Rows already added stay in rowMaps and still go on to evaluation and
                            // the agent update.
                            logger.error(Log.getAllStackTraces(e));
                        }
                        finally
                        {
                            // Close Connection for Evaluation Data Source
                            if (evaluationDataSourceConnection != null)
                            {
                                try {
                                    // Closed after every insert event; the next event opens a new
                                    // connection to the evaluation database.
                                    evaluationDataSourceConnection.close();
                                } catch (SQLException e) {
                                    logger.error(Log.getAllStackTraces(e));
                                }
                            }
                        }

                        // Update Agent on Incoming Event
                        if (agent.getStatus().equals("A"))
                        {
                            // Only for an agent whose status equals "A": incoming becomes the
                            // number of mapped rows, e.g. 3 for a three-row insert, processed is
                            // zeroed and each timestamp takes the current time through tsChecker.
                            agent.setIncomingEvent(rowMaps.size());
                            agent.setIncomingTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                            agent.setProcessedEvent(0);
                            agent.setProcessedTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                            agent.setOutgoingEvent(outgoingEvent);
                            agent.setOutgoingTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                            agent.setLastUpdatedUserId(agent.getId());
                            agent.setLastUpdatedTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));

                            try
                            {
                                Agent.updateObjectByCondition("id", agent.getId(), agent, connections.getConnection());
                            }
                            finally {
                                // Close Application Database Connection
                                connections.closeAllConnections();
                            }
                        }

                        // List of Evaluation Result
                        List<EvaluationResult> autoEvaluationResults = null;

                        //Evaluate and Insert Evaluation Result to Data Source
                        try
                        {
                            // Only a non-empty list is evaluated; the evaluation receives an
                            // application connection that the finally then closes.
                            if ((rowMaps != null) && (rowMaps.size() != 0))
                            {
                                // Evaluate Instance and Insert Evaluation Result to Table (Auto Evaluation)
                                autoEvaluationResults = Evaluating.autoEvaluateInstances(agent,
                                        trainingDataSource,
                                        evaluationDataSource,
                                        rowMaps,
                                        connections.getConnection());
                            }
                            else
                            {
                                logger.warn("RowMap has no data. It will not be evaluated.");
                            }
                        }
                        catch (Exception e)
                        {
                            // A failed evaluation leaves autoEvaluationResults null, so the
                            // summary log below is skipped.
                            logger.error(Log.getAllStackTraces(e));
                        }
                        finally {
                            // Close Application Database Connection
                            connections.closeAllConnections();
                        }

                        Timestamp endTime = new Timestamp(System.currentTimeMillis());
                        if (autoEvaluationResults != null)
                        {
                            // autoEvaluationResults is set only when rowMaps is non-empty, so
                            // get(0) has an element; the range uses the first and last rows' "id"
                            // values, e.g. inserts 10, 11, 12 log "id:10-12".
                            logger.info("Evaluate and Insert Evaluation Results to Data Source: "
                                    + autoEvaluationResults.size() + " instances ("
                                    + "id:" + rowMaps.get(0).get("id")
                                    + "-" + rowMaps.get(rowMaps.size()-1).get("id") + ") in "
                                    + (endTime.getTime() - startTime.getTime()) + " ms");
                        }
                        logger.info("===========================================================================================");
                    }
                }
                else if (event.getData() instanceof UpdateRowsEventData)
                {
                    // Logging Ignored Incoming Event
                    logger.debug("Ignored incoming event: " + event.getData() + ". Only inserted event will be processed.");
                }
                else if (event.getData() instanceof DeleteRowsEventData)
                {
                    // Logging Ignored Incoming Event
                    logger.debug("Ignored incoming event: " + event.getHeader() + ". Only inserted event will be processed.");
                }

                // Reset Agent Event Counters after every Event
                if (agent.getStatus().equals("A"))
                {
                    // Runs after every event, ignored ones included. After a 3-row insert
                    // incomingEvent is 3, so it is zeroed with processed and persisted; on the
                    // next event it is 0.
                    if (agent.getIncomingEvent() != 0)
                    {
                        agent.setIncomingEvent(0);
                        agent.setIncomingTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                        agent.setProcessedEvent(0);
                        agent.setProcessedTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                        agent.setOutgoingEvent(agent.getOutgoingEvent());
                        agent.setOutgoingTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));

                        try
                        {
                            Agent.updateObjectByCondition("id", agent.getId(), agent, connections.getConnection());
                        }
                        finally {
                            // Close Application Database Connection
                            connections.closeAllConnections();
                        }
                    }
                    else
                    {
                        // The cleared outgoing count is kept in memory only and reaches the
                        // database with the next insert's update, through the value captured at
                        // the top of onEvent.
                        agent.setOutgoingEvent(0);
                        agent.setOutgoingTimestamp(TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
                    }
                }
            }
        });

        //connect
        try {
            // connect() without a timeout runs the binlog read loop on this thread, so main blocks
            // here; a failure on the first connect is logged and main returns.
            binaryLogClient.connect();
        } catch (IOException e) {
            logger.error(Log.getAllStackTraces(e));
        }
    }
}
