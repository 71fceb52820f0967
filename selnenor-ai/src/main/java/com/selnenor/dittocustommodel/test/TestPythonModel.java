/*
 * Runs a Python rule model through training, testing and evaluation against the database. It fills
 * a PythonModel with data source 103, type RULE and the script path, then trains and saves it.
 * Next it tests the model against the data source it was trained on, then scores ten synthetic
 * transaction rows and prints the results. Each stage takes the model returned by the stage before
 * it, so the order train, test, evaluate matters. The same importedLibraries array is passed to
 * every PythonModel call.
 */
package com.selnenor.dittocustommodel.test;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittocustommodel.core.PythonModel;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPythonModel {
    static DataSource trainingDataSource, evaluationDataSource;

    public static void main(String[] args) {
        // The jdbc.url system property, when set, replaces the built-in connection URL.
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", System.getProperty("jdbc.url", "jdbc:mysql://203.0.113.5:3306/selnenor_project_db?user=DB_USER&password=DB_PASSWORD&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC"));

        // These import lines are handed to every PythonModel call below.
        String[] importedLibraries = {"import sys","import numpy as np"};

        //model training
        PythonModel trainingModel = new PythonModel();
        trainingModel.setDataSourceId("103");
        trainingModel.setName("");
        trainingModel.setDescription("");
        trainingModel.setType("RULE");
        trainingModel.setSubType("PYTHON_RISE_CLASIFIER");
        // The script path is built under the working directory.
        trainingModel.setPath(new java.io.File(System.getProperty("user.dir"), "lib/python/ditto_java_api.py").getPath());
        trainingModel.setIsTrained(true);
        trainingModel.setIsTested(true);
        trainingModel.setTestingSize(Model.DEFAULT_TESTING_SIZE);
        trainingModel.setCreatedUserId("EVALUATION_AGENT");
        trainingModel.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
        // The returned model replaces the local reference, so testing and evaluation see whatever
        // trainAndSaveModel set on it.
        trainingModel = PythonModel.trainAndSaveModel(trainingModel, importedLibraries, connection);

        //model testing
        PythonModel testingModel = trainingModel;
        // The testing data source is looked up by the trained model's data source id, so testing
        // reads data source 103 as well.
        DataSource testingDataSource = DataSource.selectObjectByCondition("id",testingModel.getDataSourceId(),connection);
        testingModel = PythonModel.testAndSaveModel(testingModel, testingDataSource, importedLibraries, connection);

        //model evaluation
        PythonModel evaluatingModel = testingModel;

        List<Map<String, Object>> instances = new ArrayList<>();
        // The loop builds rows with ids 1 to 10; every other field has the same value in each row.
        for (int i=1;i<=10;i++){
            Map<String, Object> tmpMap = new HashMap<>();
            tmpMap.put("id",i);
            tmpMap.put("TRANSACTION_AMT",1450059);
            tmpMap.put("TRAN_CODE","TC_2822");
            tmpMap.put("CHANNEL","Internet");
            tmpMap.put("DAY_OF_WK","SATURDAY");
            tmpMap.put("DAY_OF_MNTH","2ND WEEK");
            tmpMap.put("TIME_OF_DAY","LATE NIGHT");
            tmpMap.put("CUST_TXN","CT_1");
            instances.add(tmpMap);
        }
        List<EvaluationResult> evaluationResults = PythonModel.evaluateInstance(evaluatingModel,instances, importedLibraries, connection);
        System.out.println(evaluationResults);
    }
}
