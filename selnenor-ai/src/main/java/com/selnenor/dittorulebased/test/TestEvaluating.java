/*
 * Opens a MySQL connection, builds one alert instance as a map from column names to string or null
 * values, loads two stored models by id, and passes the map, both models and a party type to
 * Evaluating.constructEvaluationResult. The connection is needed only for the two model lookups,
 * since the evaluation call receives no connection, and it is closed last.
 */
package com.selnenor.dittorulebased.test;

import com.selnenor.configuration.Log;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittorulebased.core.Evaluating;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestEvaluating {
	
    static Logger logger = LogManager.getLogger(TestEvaluating.class.getName());
    
    public static void main(String[] args){
        //Initiate server log configuration
        Log.initiateServerLogConfiguration();
        
        logger.debug("TestDittoEvaluation");
        
        // The jdbc.url system property, when set, replaces this built-in URL.
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.10:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));
        
        // Construct new alert instance
        Map<String, Object> instanceMap = new HashMap<String, Object>();
        
        //EMPLOYEE_SUSPICIOUS_ACTIVITY_ALERT
        instanceMap.put("id", "2401");
        instanceMap.put("alert_id", "15506");
        instanceMap.put("alert_unique_key", "1b4a8c77-fdd8-44ee-8eb6-4bc60a980810");
        instanceMap.put("alert_type", "EmployeeSuspiciousActivityAlert");
        // HashMap accepts null values, so these keys are present in the map with null rather than
        // absent.
        instanceMap.put("fraud_probability", null);
        instanceMap.put("is_fraud", null);

        // Counts and codes are stored as String, not as numbers, so whatever reads the map
        // receives text.
        instanceMap.put("total_rule_16", "11379");
        instanceMap.put("total_rule_17", "0");
        instanceMap.put("alert_total_cust", "10000");
        instanceMap.put("emp_owner_branch", "-74");
        instanceMap.put("emp_job_title_code", "50");

        instanceMap.put("ml_state", null);
        instanceMap.put("createdUserId", "1");
        instanceMap.put("createdTimestamp", null);
        
        //Select probability model and matching rule model
        Model probabilityModel = Model.selectObjectByCondition("id", "53", connection);
        // Both ids are passed as strings, and neither lookup result is checked for null before
        // evaluation.
        Model matchingRuleModel = Model.selectObjectByCondition("id", "51", connection);
        
        //Evaluate
        Evaluating.constructEvaluationResult(instanceMap, probabilityModel, matchingRuleModel, "AGENT"); //params type of party
        
        //Close connection
        MySQL.closeConnection(connection);
    }
}
