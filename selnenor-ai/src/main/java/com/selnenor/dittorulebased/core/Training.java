/*
 * Trains every PART or J48 model of one data source on a single Weka instance set built from that
 * source. Each is scored by seeded cross-validation, then fitted on all rows, and the serialized
 * classifier and evaluation are stored on its model row. After the loop the winners are flagged
 * and every trained model is updated. The outcome is logged as a server activity and returned as a
 * status.
 */
package com.selnenor.dittorulebased.core;

import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.Model;
import com.selnenor.dittorulebased.extension.InstanceExtension;
import com.selnenor.dittorulebased.model.PARTExtension;
import com.selnenor.logger.Activity;
import com.selnenor.logger.ServerActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import weka.classifiers.Evaluation;
import weka.classifiers.trees.J48;
import weka.core.Instances;
import weka.core.Utils;

public class Training {

	static Logger logger = LogManager.getLogger(Training.class.getName());

	/**
	 * Trains the PART and J48 models of one data source on its rows, tests each by k-fold cross
	 * validation (k from the model's testing size), and saves classifier, evaluation, attribute
	 * header and performance. The most accurate model becomes the best and selected model, the most
	 * accurate PART model the explained model. Models of other subtypes are left as they are.
	 */
	public static Activity.STATUS trainAndSaveAllModels(List<Model> models, Connection connection) {
		Activity.STATUS status = Activity.STATUS.INCONCLUSIVE;
		try {
			// Every model is taken to share the first model's data source; an empty list throws
			// here and ends as ERROR.
			DataSource dataSource = DataSource.selectObjectByCondition("id", models.get(0).getDataSourceId(), connection);
			Instances instances = InstanceExtension.convertDataSourceToWekaInstances(dataSource, connection);
			List<Model> trainedModels = new ArrayList<>();
			Model bestModel = null;
			Model explainedModel = null;
			for (Model model : models) {
				WekaModel wekaModel = new WekaModel(model);
				if (model.getSubType().equals("PART")) {
					wekaModel.setRuleTreeModel(new PARTExtension());
				} else if (model.getSubType().equals("J48")) {
					wekaModel.setRuleTreeModel(new J48());
				} else {
					continue;
				}
				if (model.getConfiguration() != null && !model.getConfiguration().isEmpty()) {
					wekaModel.getRuleTreeModel().setOptions(Utils.splitOptions(model.getConfiguration()));
				}
				Evaluation evaluation = new Evaluation(instances);
				Double testingSize = model.getTestingSize() == null ? Model.DEFAULT_TESTING_SIZE : model.getTestingSize();
				// The fixed seed gives the same folds, and so the same counts and accuracy, on
				// each run.
				evaluation.crossValidateModel(wekaModel.getRuleTreeModel(), instances, Model.getNumberOfFolds(testingSize), new Random(1));
				// Cross-validation only scores; this fit on all rows is the classifier that gets
				// saved.
				wekaModel.getRuleTreeModel().buildClassifier(instances);

				Model.resetImportantModels(model);
				model.setIsTrained(true);
				model.setIsTested(true);
				model.setTestingSize(testingSize);
				model.setMainFile(serialize(wekaModel.getRuleTreeModel()));
				model.setSecondaryFile(serialize(evaluation));
				model.setAttributesHeader(serialize(new ArrayList<>(InstanceExtension.getAttributes(instances))));
				model.setCorrect(evaluation.correct());
				model.setIncorrect(evaluation.incorrect());
				model.setTotal(evaluation.numInstances());
				// pctCorrect is a percentage: 51 correct of 60 gives 85.0, stored as 0.85.
				model.setAccuracy(evaluation.pctCorrect() / 100);
				model.setModelString(wekaModel.getRuleTreeModel().toString());
				if (wekaModel.getRuleTreeModel() instanceof J48) {
					// Only J48 has a dot graph; PART models get no modelGraph set here, and that
					// graph is what the Visualizer draws.
					model.setModelGraph(((J48) wekaModel.getRuleTreeModel()).graph());
				}
				// The comparison is strict, so on equal accuracy the earlier model in the list
				// stays the winner.
				if (bestModel == null || model.getAccuracy() > bestModel.getAccuracy()) {
					bestModel = model;
				}
				if (model.getSubType().equals("PART") && (explainedModel == null || model.getAccuracy() > explainedModel.getAccuracy())) {
					explainedModel = model;
				}
				trainedModels.add(model);
			}
			if (bestModel != null) {
				bestModel.setIsBestModel(true);
				bestModel.setIsSelectedModel(true);
			}
			if (explainedModel != null) {
				explainedModel.setIsExplainedModel(true);
			}
			// PASS turns to FAIL if any update reports failure. Skipped subtypes are never
			// updated, though the log counts every model passed in.
			status = Activity.STATUS.PASS;
			for (Model model : trainedModels) {
				model.setLastUpdatedUserId("TRAINING");
				model.setLastUpdatedTimestamp(new Timestamp(System.currentTimeMillis()));
				if (!Model.updateObject(model, connection)) {
					status = Activity.STATUS.FAIL;
				}
			}
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
			status = Activity.STATUS.ERROR;
		}
		ServerActivity.setLog(Activity.AI_TYPE.TRAIN, status, "training of " + models.size() + " models", "");
		return status;
	}

	private static byte[] serialize(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream before toByteArray flushes its buffered bytes; reading earlier could
		// return an incomplete stream.
		try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
			output.writeObject(object);
		}
		return bytes.toByteArray();
	}

}
