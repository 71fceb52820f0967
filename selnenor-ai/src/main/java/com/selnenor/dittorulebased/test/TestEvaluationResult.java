/*
 * Loads two DataSource records by numeric id over a MySQL connection, prints an empty line and
 * closes the connection. Here the ids are passed as Integer objects, while the other tests pass
 * ids as strings.
 */
package com.selnenor.dittorulebased.test;

import com.selnenor.core.DataSource;
import com.selnenor.data.database.MySQL;

import java.sql.Connection;

public class TestEvaluationResult {
	
    public static void main(String[] args){
        // The jdbc.url system property overrides this default.
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.10:3306/selnenor_project_db?user=db_user&password=<DB_PASSWORD>&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));

        DataSource evaluationResult = DataSource.selectObjectByCondition("id", Integer.valueOf(83), connection);
        
        DataSource evaluationResultDataSourceRuleBasedAndML = DataSource.selectObjectByCondition("id", Integer.valueOf(84), connection);
        System.out.println();
        MySQL.closeConnection(connection);
    }
}
