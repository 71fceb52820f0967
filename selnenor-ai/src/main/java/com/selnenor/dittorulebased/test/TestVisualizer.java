/*
 * Loads one model by id, asks Visualizer for the model's UI component, then opens a titled
 * visualizer window for the same model with 800 and 600 as size arguments. The connection is
 * closed at the end, after the window call returns.
 */
package com.selnenor.dittorulebased.test;

import com.selnenor.configuration.Log;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittorulebased.gui.Visualizer;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestVisualizer {
	
    static Logger logger = LogManager.getLogger(TestVisualizer.class.getName()); //org.apache.logging.log4j.Logger

    public static void main(String[] args) {

        //Initiate server log configuration
        Log.initiateServerLogConfiguration();

        logger.debug("TestVisualizer");

        // The jdbc.url system property, when set, replaces this built-in URL; the model must be
        // read before the connection is closed below.
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.10:3306/selnenor_project_db?user=app_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));

    	// Create model
    	Model model = Model.selectObjectByCondition("id", "29", connection);

    	/**
    	 * VISUALIZER
    	 */
    	// Get UI component from model
    	Visualizer.getUIComponentFromModel(model);

    	// Create model visualizer
    	Visualizer.visualizeModel("DittoRuleTree Visualizer", model, 800, 600);
        
        // Close connection
        MySQL.closeConnection(connection);
    }
    
}
