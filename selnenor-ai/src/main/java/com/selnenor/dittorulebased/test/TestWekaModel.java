/*
 * Loads a stored model and, through its data source id, the data source it was built from. It
 * converts that data source into Weka Instances, wraps the model in a WekaModel and gives it a
 * fresh J48 tree. The tree is configured, trained on those instances, and printed along with its
 * class distributions for the same instances. The connection must stay open through the conversion
 * step, which reads from it.
 */
package com.selnenor.dittorulebased.test;

import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittorulebased.core.WekaModel;
import com.selnenor.dittorulebased.extension.InstanceExtension;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import weka.classifiers.trees.J48;
import weka.core.Instances;
import weka.core.Utils;

public class TestWekaModel {
	
    static Logger logger = LogManager.getLogger(TestWekaModel.class.getName()); //org.apache.logging.log4j.Logger

    public static void main(String[] args) throws Exception {
        //Initiate server log configuration
        Log.initiateServerLogConfiguration();
        
        logger.debug("TestWekaModel");
        
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.10:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));

    	//Get model from database
    	Model model = Model.selectObjectByCondition("id", "70", connection);
    	
    	System.out.println(model.getModelString());
    	System.out.println();
    	
    	//Get data source from database
    	DataSource trainingDataSource = DataSource.selectObjectByCondition("id", model.getDataSourceId(), connection);
    	
    	//Construct data source to weka instances
    	Instances wekaInstances = InstanceExtension.convertDataSourceToWekaInstances(trainingDataSource, connection);
        
    	//Construct weka model
    	WekaModel wekaModel = new WekaModel(model);
    	// The rule tree starts as a new, untrained J48, so everything printed below comes from the
    	// training in this method.
    	wekaModel.setRuleTreeModel(new J48());	//normal
        
        //Set default options
    	String[] options = Utils.splitOptions("-C 0.25 -M 3 -J");
        // Joining the split array shows how the option string was tokenized.
        System.out.println(Utils.joinOptions(options));
        //Set default options
        wekaModel.getRuleTreeModel().setOptions(options);
        
    	//Build classifier
        wekaModel.getRuleTreeModel().buildClassifier(wekaInstances);

        //Print model
        System.out.println(wekaModel.getRuleTreeModel());
        
        //distribution for each instance
        double[][] dist = wekaModel.getRuleTreeModel().distributionsForInstances(wekaInstances);
        // One row per training instance and one column per class value; these are distributions on
        // the data the tree was trained on.
        System.out.println(java.util.Arrays.deepToString(dist));
        
        //Close connection
        MySQL.closeConnection(connection);
    }
}
