/*
 * Scores a single input instance for a project and packs the result into a
 * ProjectEvaluationResponse. testEvaluation runs on the asyncExecutor pool and resolves the
 * caller's user record from the userName and type parts of the context username. It loads the
 * project's TRAINING data source and hands it, with the user and the instance, to
 * Evaluating.evaluateInstance. Output key, value, probability, matching rule and time are copied
 * from the EvaluationResult, each falling back to UNDEFINED or 0.0 when missing. Failures in the
 * lookup and scoring are logged, not thrown: the future still completes with whatever fields were
 * set so far.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Log;
import com.selnenor.core.DataSource;
import com.selnenor.core.User;
import com.selnenor.dittorulebased.client.api.model.ConnectModel;
import com.selnenor.dittorulebased.client.api.model.ProjectEvaluationResponse;
import com.selnenor.dittorulebased.core.Evaluating;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class EvaluationServiceImpl implements EvaluationService {

    static Logger logger = LogManager.getLogger(EvaluationServiceImpl.class.getName());

    @Autowired
    private UserServiceImpl userServiceImpl = new UserServiceImpl();

    @Override
    @Async("asyncExecutor")
    public CompletableFuture<ProjectEvaluationResponse> testEvaluation(
            Map<String, Object> instanceMap, String projectId, String contextUserName) {

        ProjectEvaluationResponse projectEvaluationResponse = new ProjectEvaluationResponse();
        // Taken outside the try, so a failure here is not caught by the handler below.
        Connection conn = ConnectModel.getConnection();

        try {
            Map<String, String> contextMap = userServiceImpl.getContextUsernameMap(contextUserName);

            Map<String, Object> userCondition = new HashMap<>();
            userCondition.put("userName", contextMap.get("userName"));
            userCondition.put("type", contextMap.get("type"));
            User authorizedUser = User.selectObjectByCondition(userCondition, conn);

            Map<String, Object> condition = new HashMap<>();
            condition.put("phaseType", "TRAINING");
            condition.put("projectId", projectId);
            DataSource trainingDataSource = DataSource.selectObjectByCondition(condition, conn);
            EvaluationResult evaluationResult =
                    Evaluating.evaluateInstance(trainingDataSource, instanceMap, authorizedUser, conn);

            // output instance: fraud or not
            if(evaluationResult != null) {
                // Only the first entry of the output map is used. An empty map throws here and,
                // through the catch, leaves the response without output fields.
                Map.Entry<String, Object> entryOutPutInstance =
                        evaluationResult.getOutputInstanceMap().entrySet().iterator().next();

                String fraudOrNotKey = "UNDEFINED";
                String fraudOrNotValue = "UNDEFINED";
                if(entryOutPutInstance != null) {
                    fraudOrNotKey = entryOutPutInstance.getKey();
                    fraudOrNotValue = entryOutPutInstance.getValue().toString();
                }
                projectEvaluationResponse.setOutputKey(fraudOrNotKey);
                projectEvaluationResponse.setOutputValue(fraudOrNotValue);

                // probability
                Double probability = 0.0;
                // The probability of the output value.
                if(evaluationResult.getProbabilitiesMap().get(fraudOrNotValue) != null) {
                    // The probability is keyed by the output value's string form. Example: output
                    // {isFraud=true} with probabilities {true=0.87} gives key isFraud, value true
                    // and probability 0.87; with no entry for true it stays 0.0.
                    probability = evaluationResult.getProbabilitiesMap().get(fraudOrNotValue);
                }
                projectEvaluationResponse.setEvaluationProbability(probability);

                // matching rule
                String matchRules = "UNDEFINED";
                // Whatever object the result gives as its matching rule is sent as its toString
                // text.
                Object classifierDecList = evaluationResult.getMatchingRule();
                if(classifierDecList != null) {
                    matchRules = classifierDecList.toString();
                }
                projectEvaluationResponse.setEvaluationMatchingRule(matchRules);

                //evaluation time
                String time = "UNDEFINED";
                if(evaluationResult.getLastUpdatedTimestamp() != null) {
                    time = evaluationResult.getLastUpdatedTimestamp().toString();
                }
                projectEvaluationResponse.setEvaluationTime(time);
            }

        } catch (Exception e) {
            logger.error("testEvaluation_"+e);
            logger.error(Log.getAllStackTraces(e));
        }

        // Completed at once; the asynchronous part is the executor thread this method runs on.
        return CompletableFuture.completedFuture(projectEvaluationResponse);
    }

}
