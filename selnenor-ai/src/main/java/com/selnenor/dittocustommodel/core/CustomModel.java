package com.selnenor.dittocustommodel.core;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Log;
import com.selnenor.core.Model;

import java.io.File;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A model of subType CUSTOM: a Python module of the user's, at the model's path, that the Python
 * model service runs.
 */
public class CustomModel {

	static Logger logger = LogManager.getLogger(CustomModel.class.getName());

	private Model model;

	public CustomModel(Model model) {
		this.model = model;
	}

	public String getCustomFilePath() {
		return new File(model.getPath().replace('\\', '/')).getParent();
	}

	public String getCustomModuleName() {
		return new File(model.getPath().replace('\\', '/')).getName();
	}

	/**
	 * The module's output and probabilities for one instance; null, logged, when the service fails.
	 */
	public static EvaluationResult evaluateInstance(Map<String, Object> instanceMap, CustomModel customModel, String userId,
			Connection connection) {
		EvaluationResult result = null;
		try {
			result = CustomPythonHandler.evaluateInstances(customModel.model, null, Collections.singletonList(instanceMap), userId, connection).get(0);
		} catch (Exception e) {
			logger.error(e.getMessage() + Log.getAllStackTraces(e));
		}
		return result;
	}

}
