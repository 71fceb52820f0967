/*
 * Loads the model record with id 273 over a MySQL connection and wraps it in a CustomModel. It
 * then prints the model's custom file path and module name, and the two parts that
 * CustomFileHandler.parseFilename splits the module name into. Last, it prints the training API
 * URL built from the application configuration map. It is a manual check run from main, and
 * nothing is written back.
 */
package com.selnenor.dittocustommodel.test;

import com.selnenor.configuration.Application;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.file.CustomFileHandler;
import com.selnenor.dittocustommodel.core.CustomModel;
import com.selnenor.dittocustommodel.core.CustomPythonHandler;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

public class TestCustomModel {
    static DataSource trainingDataSource, evaluationDataSource;

    public static void main(String[] args) throws IOException {
        Connection connection = MySQL.openConnection("com.mysql.cj.jdbc.Driver", "jdbc:mysql://localhost:3306/selnenor_project_db?user=DB_USER&password=DB_PASSWORD&useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC");

        Model evaluatingModel = Model.selectObjectByCondition("id","273",connection);
        CustomModel custModel = new CustomModel(evaluatingModel);
        String filePath = custModel.getCustomFilePath();
        String mainModule = custModel.getCustomModuleName();
        System.out.println(filePath);
        System.out.println(mainModule);

        // parseFilename is called once per print: index 0 is shown as the file name and index 1 as
        // the extension.
        System.out.println("File name is: "+CustomFileHandler.parseFilename(mainModule)[0]);
        System.out.println("Ext is: "+CustomFileHandler.parseFilename(mainModule)[1]);

        Map<String, String> conf = Application.getApplicationConfiguration();
        String url = CustomPythonHandler.generateTrainingApiUrl(conf);
        System.out.println(url);

    }
}
