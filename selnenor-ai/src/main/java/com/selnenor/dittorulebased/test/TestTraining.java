package com.selnenor.dittorulebased.test;

import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittorulebased.core.Training;
import com.selnenor.logger.Activity;

import java.sql.Connection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Test for training new models based on default data sources.
 */
public class TestTraining {
	
    static Logger logger = LogManager.getLogger(TestTraining.class.getName()); //org.apache.logging.log4j.Logger

    public static void main(String[] args) {
        //Initiate server log configuration
        Log.initiateServerLogConfiguration();
        
        // The connection below sets serverTimezone to GMT+7, with the plus sign URL-encoded as
        // %2B. The other tests use UTC, so the driver's time conversions here use a different
        // offset.
        logger.debug("TestDittoTraining");
        
        //Open database connection
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.10:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=GMT%2B7"));

        //Get default data source for training of new models
        DataSource trainingDataSource = DataSource.selectObjectByCondition("id", "155", connection);//CM 155; Agent: 101; ETL Merge: 102; ETL Self: 153
        
        //Get all default models
        List<Model> defaultTrainingModels = Model.selectObjectsByConditionWithoutBinary("datasourceId", trainingDataSource.getId(), connection);

        //Train all default models
        Activity.STATUS trainingStatus = Training.trainAndSaveAllModels(defaultTrainingModels, connection);
        // This is the status of training every model whose datasourceId matches data source 155.
        System.out.println(trainingStatus);
        
        //Close database connection 
        Boolean result = MySQL.closeConnection(connection);
        // The Boolean returned by closing the connection.
        System.out.println(result);
    }
}
