package com.selnenor.dittorulebased.test;

import weka.classifiers.pmml.consumer.PMMLClassifier;
import weka.core.Instances;
import weka.core.converters.ConverterUtils;
import weka.core.pmml.PMMLFactory;
import weka.core.pmml.PMMLModel;

public class TestWekaPMML {
	
    public static void main(String[] args) throws Exception {      
        // Replace these with your data set and PMML file
    	String currentDirectory = System.getProperty("user.dir");
    	
        // Both paths are resolved against the working directory, so the program must start from a
        // directory that contains lib/.
        String pmmlFile = currentDirectory + "/lib/audit.pmml";
        String dtSet = currentDirectory + "/lib/audit2.arff";
        
        // Load a PMML model
        PMMLModel pmml = PMMLFactory.getPMMLModel(pmmlFile);
        
        // Make sure it really is a classifier
        PMMLClassifier wekaModel = null;
        if (pmml instanceof PMMLClassifier) {
          wekaModel = (PMMLClassifier)pmml;
        }
        
        // Make sure we have instances
        ConverterUtils.DataSource source = new ConverterUtils.DataSource(dtSet);
        Instances data = source.getDataSet();
        // classIndex is -1 when the ARFF file names no class attribute. In that case the last
        // attribute is taken as the class.
        if (data.classIndex() == -1)
            data.setClassIndex(data.numAttributes() - 1);
    
        // Loop through the instances in the data set and classify each one
        for (int i = 0; i < data.numInstances(); i++) {

          // For a nominal class the prediction is the index of the predicted class value, not its
          // label.
          double prediction = wekaModel.classifyInstance(data.instance(i));
          
          System.out.println("Predicted class: " + prediction);
          System.out.println("==========================================================");
        }
    
    
  }
}
