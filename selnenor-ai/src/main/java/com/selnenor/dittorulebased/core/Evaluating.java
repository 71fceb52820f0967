/*
 * Scores input rows with a stored model and persists the results. Each public entry point loads
 * the selected probability model and a rule model for a training data source. For each row it
 * either hands off to CustomModel.evaluateInstance, when the probability model's subtype is
 * CUSTOM, or calls constructEvaluationResult. That method rebuilds a Weka instance from the
 * serialized attribute header, takes class probabilities and a predicted class from the serialized
 * classifier and evaluation, and attaches the matching PART rule. The batch methods write results
 * to the evaluation table over their own connection, closed in a finally block, and
 * autoEvaluateInstances also records progress on the Agent.
 */
package com.selnenor.dittorulebased.core;

import com.selnenor.ai.EvaluationResult;
import com.selnenor.configuration.Log;
import com.selnenor.core.Agent;
import com.selnenor.core.DataSource;
import com.selnenor.core.DataSourceIOMapping;
import com.selnenor.core.MasterCode;
import com.selnenor.core.Model;
import com.selnenor.core.User;
import com.selnenor.data.database.MySQL;
import com.selnenor.data.file.Util;
import com.selnenor.data.format.TimestampFormat;
import com.selnenor.dittocustommodel.core.CustomModel;
import com.selnenor.dittorulebased.extension.InstanceExtension;
import com.selnenor.dittorulebased.model.PARTExtension;
import com.selnenor.logger.Activity;
import com.selnenor.logger.ServerActivity;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.Evaluation;
import weka.classifiers.rules.part.ClassifierDecList;
import weka.core.Attribute;
import weka.core.Instance;

/**
 * All methods are static; the logger is the only shared state.
 */
public class Evaluating {

  static Logger logger = LogManager.getLogger(Evaluating.class.getName());

  @Deprecated
  public static EvaluationResult evaluateInstance(DataSource trainingDataSource,
      Map<String, Object> instanceMap, User user, Connection connection) {
    // Any exception during model lookup or evaluation is logged, and the method then returns null.
    EvaluationResult result = null;
    try {
      Model probabilityModel = Model.getSelectedModel(trainingDataSource, connection);
      Model matchingRuleModel = Model.getExplainedModel(trainingDataSource, connection);

      //Check whether custom model or not
      if(probabilityModel.getSubType().equals("CUSTOM")){
        // CUSTOM models skip the Weka path entirely, and matchingRuleModel goes unused on this
        // branch.
        result = CustomModel.evaluateInstance(instanceMap,new CustomModel(probabilityModel),user.getId(),connection);
      } else {
        result = constructEvaluationResult(instanceMap, probabilityModel, matchingRuleModel,
                user.getId());
      }
    } catch (Exception e) {
      logger.error(Log.getAllStackTraces(e));
    }
    return result;
  }

  /*
   * Manual Evaluation by user
   * Evaluate all the instances in the DB whose id lies within the given range
   * Only results that carry an id are kept and written back
   */
  public static List<EvaluationResult> manualEvaluateInstances(Agent agent,
      DataSource trainingDataSource, DataSource evaluationDataSource,
      Integer lowerBoundValue, Integer upperBoundValue,
      User user, Connection connection) { //version with range filter
    // Models are read over the main connection, while rows are read and written over a separate
    // connection to the evaluation data source.
    List<EvaluationResult> results = null;
    Connection evaluationDataSourceConnection = null;
    try {
      results = new ArrayList<EvaluationResult>();
      evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
      // Only rows whose id lies between the two bounds are fetched from the evaluation table.
      List<Map<String, Object>> rowMaps = MySQL
          .selectAllColumnsInRange(evaluationDataSource.getDbTableName(),
              "id", lowerBoundValue, upperBoundValue,
              evaluationDataSourceConnection);
      Model probabilityModel = Model.getSelectedModel(trainingDataSource, connection);
      Model matchingRuleModel = Model.getExplainedModel(trainingDataSource, connection);
      for (Map<String, Object> rowMap : rowMaps) {
        EvaluationResult result = null;

        //Check whether custom model or not
        if(probabilityModel.getSubType().equals("CUSTOM")){
          result = CustomModel.evaluateInstance(rowMap,new CustomModel(probabilityModel),user.getId(),connection);
        } else {
          result = constructEvaluationResult(rowMap, probabilityModel, matchingRuleModel, user.getId());
        }

        // A row without an "id" entry yields a result with no id; it is dropped here, so it is
        // neither written back nor returned.
        if(result.getId()!=null){
          results.add(result);
        }
      }
    } catch (Exception e) {
      logger.error(Log.getAllStackTraces(e));
    } try {
      // This block runs even if the first one failed: an exception aborts the loop, but the
      // results gathered before it are still written back. A broken connection is reopened first.
      if (MySQL.isAnyConnectionIssue(evaluationDataSourceConnection)) {
        evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
      }
      EvaluationResult.updateObjectsByConditions(evaluationDataSource, results,
              evaluationDataSourceConnection);
    } finally {
      if (evaluationDataSourceConnection != null) {
        MySQL.closeConnection(evaluationDataSourceConnection);
      }
    }
    return results;
  }

  /*
   * Manual Evaluation by user
   * Evaluate the instances in the DB up to the given limit
   * But only evaluates the instance that haven't been evaluated
   * Instance is unevaluated when the output value is null in DB
   */
  public static List<EvaluationResult> manualEvaluateInstances(Agent agent,
      DataSource trainingDataSource, DataSource evaluationDataSource,
      Boolean isDescendant, Integer limit, Integer offset,
      User user, Connection connection) { //version with limit filter
    List<EvaluationResult> results = null;
    Connection evaluationDataSourceConnection = null;
    try {
      results = new ArrayList<EvaluationResult>();
      evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
      List<DataSourceIOMapping> outputMappings = DataSourceIOMapping
          .getOutputMappings(trainingDataSource, connection);
      // Only the first output mapping's key is used. An empty mapping list throws inside the try,
      // so no rows are evaluated and an empty list is written back.
      String outputMappingKey = outputMappings.get(0).getKey();
      Map<String, Object> outputConditions = new HashMap<String, Object>();
      // The null value is the condition that picks unevaluated rows. They come back sorted on id
      // in the direction given by isDescendant, paged by limit and offset.
      outputConditions.put(outputMappingKey, null);
      List<Map<String, Object>> rowMaps = MySQL
          .selectAllColumnsByConditions(evaluationDataSource.getDbTableName(), outputConditions,
              "id", isDescendant, limit, offset, evaluationDataSourceConnection);
      Model probabilityModel = Model.getSelectedModel(trainingDataSource, connection);
      // Unlike the other entry points, the rule model here is the one tied to the master code
      // whose key is PART, not getExplainedModel's choice.
      Model matchingRuleModel = Model
          .getSpecificModel(trainingDataSource,
              MasterCode.selectObjectByCondition("key", "PART", connection), connection);
      for (Map<String, Object> rowMap : rowMaps) {
        EvaluationResult result = null;

        //Check whether custom model or not
        if(probabilityModel.getSubType().equals("CUSTOM")){
          result = CustomModel.evaluateInstance(rowMap,new CustomModel(probabilityModel),user.getId(),connection);
        } else {
          result = constructEvaluationResult(rowMap, probabilityModel, matchingRuleModel, user.getId());
        }
        // Every result is kept, including those without an id, unlike the range version.
        results.add(result);
      }
    } catch (Exception e) {
      logger.error(Log.getAllStackTraces(e));
    } try {
      if (MySQL.isAnyConnectionIssue(evaluationDataSourceConnection)) {
        evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
      }
      EvaluationResult.updateObjectsByConditions(evaluationDataSource, results,
              evaluationDataSourceConnection);
    } finally {
      if (evaluationDataSourceConnection != null) {
        MySQL.closeConnection(evaluationDataSourceConnection);
      }
    }
    return results;
  }

  /**
   * automatic evaluation by evaluation agent
   * evaluate all the instances in the list received from evaluation agent
   */ //version with list of instances to evaluate
  public static List<EvaluationResult> autoEvaluateInstances(Agent agent,
      DataSource trainingDataSource, DataSource evaluationDataSource,
      List<Map<String, Object>> eventDataMaps, Connection connection) {
    // The agent's processed event interval splits the rows into checkpoint batches. At the end of
    // each batch, an active agent's progress is saved to its record.
    List<EvaluationResult> results = null;
    Connection evaluationDataSourceConnection = null;
    try {
      results = new ArrayList<EvaluationResult>();
      Model probabilityModel = Model.getSelectedModel(trainingDataSource, connection);
      Model matchingRuleModel = Model.getExplainedModel(trainingDataSource, connection);

      // Worked example: 25 events with interval 10 give 3 batches, a residual of 5 and a first
      // target of 10. An interval of 0 makes the modulo below throw, which is caught, so nothing
      // is evaluated.
      Integer maxProcessedEventLoop = (int) Math
          .ceil((double) eventDataMaps.size() / (double) agent
              .getProcessedEventInterval());
      Integer residualMaxProcessedEvent =
          eventDataMaps.size() % agent.getProcessedEventInterval();
      Integer maxProcessedEvent = agent.getProcessedEventInterval();
      Integer processedEventLoopCounter = 1;
      Integer processedEventCounter = 1;
      for (Map<String, Object> rowMap : eventDataMaps) {
        EvaluationResult result = null;

        //Check whether custom model or not
        if(probabilityModel.getSubType().equals("CUSTOM")){
          // Agent-driven results are stamped with the fixed user id EVALUATION_AGENT, not a real
          // user.
          result = CustomModel.evaluateInstance(rowMap,new CustomModel(probabilityModel),"EVALUATION_AGENT",connection);
        } else {
          result = constructEvaluationResult(rowMap, probabilityModel, matchingRuleModel,
                  "EVALUATION_AGENT");
        }
        results.add(result);
        // Once the checkpoint counter reaches the last batch, the target shrinks to the residual.
        // With 25 events, rows 21 to 25 then checkpoint at row 25 rather than waiting for a tenth
        // row.
        if (
            residualMaxProcessedEvent.intValue() != 0 &&
                processedEventLoopCounter.equals(maxProcessedEventLoop)) {
          maxProcessedEvent = residualMaxProcessedEvent;
        }
        // processedEventCounter is the row's position within the current batch. With 25 events and
        // interval 10, checkpoints fall at rows 10, 20 and 25.
        if (processedEventCounter.equals(maxProcessedEvent)) {
          if (agent.getStatus().equals("A")) {
          /*this to update the last processed event and timestamp according to the
          user defined processed event interval. eg: update the processed value
          for every 10 data that have been evaluated.
           */
            agent.setProcessedEvent(eventDataMaps.indexOf(rowMap) + 1);
            agent.setProcessedTimestamp(
                TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
            agent.setLastUpdatedUserId("EVALUATION_AGENT");
            agent.setLastUpdatedTimestamp(
                TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
            Agent.updateObjectByCondition("id", agent.getId(), agent, connection);
            // The batch counter advances only when a checkpoint is actually written, so for an
            // inactive agent the residual target applies only when there is a single batch.
            processedEventLoopCounter++;
          }
        }
        // The position resets after a full interval, whatever the current target; by then the last
        // partial batch has already checkpointed on its smaller target.
        if (processedEventCounter >= agent.getProcessedEventInterval()) {
          processedEventCounter = 1;
        } else {
          processedEventCounter++;
        }
      }
    } catch (Exception e) {
      logger.error(Log.getAllStackTraces(e));
    }
    try {
      // Rows arrive in memory from the agent, so the evaluation connection is first needed here,
      // for the write-back.
      if (!MySQL.isConnectionValid(evaluationDataSourceConnection)) {
        evaluationDataSourceConnection = MySQL.openConnection(evaluationDataSource);
      }

      EvaluationResult.updateObjectsByConditions(evaluationDataSource, results,
              evaluationDataSourceConnection);

      // The outgoing count grows by the results actually produced, which after an exception is
      // only the rows evaluated before it. It is saved only for an active agent.
      int outgoingEvent = agent.getOutgoingEvent();
      outgoingEvent += results.size();

      if (agent.getStatus().equals("A")) {
        agent.setOutgoingEvent(outgoingEvent);
        agent.setOutgoingTimestamp(
            TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
        agent.setLastUpdatedUserId("EVALUATION_AGENT");
        agent.setLastUpdatedTimestamp(
            TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
        Agent.updateObjectByCondition("id", agent.getId(), agent,
                connection);
      }
    } finally {
      if (evaluationDataSourceConnection != null) {
        MySQL.closeConnection(evaluationDataSourceConnection);
      }
    }
    return results;
  }

  /**
   * Never throws: any failure is logged, the status becomes ERROR, and the partly filled result is
   * still returned.
   */
  public static EvaluationResult constructEvaluationResult(Map<String, Object> instanceMap,
      Model probabilityModel, Model matchingRuleModel, String lastUpdatedUserId) {
    EvaluationResult result = null;
    Activity.STATUS status = Activity.STATUS.INCONCLUSIVE;
    try {
      result = new EvaluationResult(); //create new evaluation result object ***probabilityMap, matchingrule is not init here
      if (instanceMap.get("id") != null) {
        result.setId(instanceMap.get("id").toString());
      }
      result.setInputInstanceMap(instanceMap);
      List<Attribute> attributesHeader = getAttributeHeader(probabilityModel);
      // The last header attribute is taken as the class attribute. Its nominal values, in
      // declaration order, are the classifications keyed in the probabilities map.
      Attribute outputAttribute = attributesHeader.get(attributesHeader.size() - 1);
      List<Object> classifications = Collections.list(outputAttribute.enumerateValues());
      //Get evaluating instance (weka instance)
      Instance wekaInstance = null;

      try {
        wekaInstance = createWekaInstance(attributesHeader, instanceMap);
      } catch (Exception e) {
        // Only an unknown nominal value is handled: every class gets DEFAULT_DOUBLE_VALUE and the
        // message becomes the matching rule, so the result later counts as PASS. Any other
        // conversion failure leaves both unset, which gives FAIL.
        if ("Value not defined for given nominal attribute!".equals(e.getMessage())) {
          Map<String, Double> invalidProbabilitiesMap = new HashMap<String, Double>();
          for (Object classification : classifications) {
            invalidProbabilitiesMap
                .put(classification.toString(), EvaluationResult.DEFAULT_DOUBLE_VALUE);
          }
          result.setProbabilitiesMap(invalidProbabilitiesMap);
          result.setMatchingRule(e.getMessage());
        }
      }
      if (wekaInstance != null) {
        // The main file holds the classifier and the secondary file the Evaluation.
        // evaluateModelOnce's prediction is written into the instance's class value, so the
        // instance now carries its predicted class.
        result.setInstance(wekaInstance);
        //Get probability model classifier
        AbstractClassifier selectedModelClassifier = (AbstractClassifier) (Util
            .convertBytesToObject(probabilityModel.getMainFile()));
        // Call built-in weka evaluation getDistribution
        double[] distributions = selectedModelClassifier.distributionForInstance(wekaInstance);
        //Get probability model evaluation
        Evaluation selectedModelEvaluation = (Evaluation) (Util
            .convertBytesToObject(probabilityModel.getSecondaryFile()));
        //Predict instance with estimated value.
        wekaInstance.setClassValue(
            selectedModelEvaluation.evaluateModelOnce(selectedModelClassifier, wekaInstance));
        //generate probabilities map here, probabilities for every classification
        Map<String, Double> probabilitiesMap = new HashMap<String, Double>();
        // Weka orders distributions by class index, which matches the nominal value order. For
        // example, classes [yes, no] with distribution [0.8, 0.2] map yes to 0.8 and no to 0.2.
        for (Object classification : classifications) {
          probabilitiesMap
              .put(classification.toString(), distributions[classifications.indexOf(classification)]);
        }
        // A missing predicted class leaves the output map unset. Otherwise it maps the class
        // attribute name to the predicted label with quotes removed, so 'fraud' becomes fraud.
        if (!wekaInstance.classIsMissing()) {
          Map<String, Object> outputMap = new HashMap<String, Object>();
          outputMap.put(wekaInstance.classAttribute().name(),
              wekaInstance.toString(wekaInstance.classAttribute()).replaceAll("'", ""));
          result.setOutputInstanceMap(outputMap);
        }
        result.setProbabilitiesMap(probabilitiesMap); //set probability
        // Rule models of other subtypes leave the matching rule null, so the result counts as FAIL
        // even though probabilities were set.
        if (matchingRuleModel.getSubType().equals("PART")) {
          ClassifierDecList matchingRule = getMatchingRule(matchingRuleModel, wekaInstance);
          result.setMatchingRule(matchingRule);
        }
      } else {
        logger.warn(
            "WekaInstance is NULL. Cannot proceed the evaluation. The probability and matchingRule value will be set to DEFAULT VALUES");
      }
      // createdUserId and createdTimestamp are copied only when present and neither empty nor the
      // text "null".
      if (instanceMap.get("createdUserId") != null && !"null".equals(instanceMap.get("createdUserId")) && !"".equals(instanceMap.get("createdUserId"))) {
        result.setCreatedUserId(instanceMap.get("createdUserId").toString());
      }
      if (instanceMap.get("createdTimestamp") != null && !"null".equals(instanceMap.get("createdTimestamp")) && !"".equals(instanceMap.get("createdTimestamp"))) {
        result.setCreatedTimestamp(
            TimestampFormat.tsChecker(instanceMap.get("createdTimestamp")));
      }
      result.setLastUpdatedUserId(lastUpdatedUserId);
      result.setLastUpdatedTimestamp(
          TimestampFormat.tsChecker(new Timestamp(System.currentTimeMillis())));
      // PASS needs both a probabilities map and a matching rule; a missing one of either gives
      // FAIL.
      if (result.getProbabilitiesMap() != null && result.getMatchingRule() != null) {
        status = Activity.STATUS.PASS;
      } else {
        status = Activity.STATUS.FAIL;
      }
    } catch (Exception e) {
      logger.error(Log.getAllStackTraces(e));
      status = Activity.STATUS.ERROR;
    }
    // One activity entry is logged per call; rows without an id log "id=null".
    ServerActivity.setLog(
        Activity.AI_TYPE.EVALUATE,
        status,
        "evaluation with id=" + result.getId(),
        "");
    return result;
  }

  /**
   * The header is a serialized list of Weka attributes. Its order fixes each attribute's index,
   * and its last entry is the class.
   */
  public static List<Attribute> getAttributeHeader(Model model) {
    return (List<Attribute>) Util.convertBytesToObject(model.getAttributesHeader());
  }

  public static Instance createWekaInstance(List<Attribute> attributesHeader,
      Map<String, Object> instanceMap) throws Exception {
    return InstanceExtension.convertInstanceMapToWekaInstance(attributesHeader, instanceMap);
  }

  /**
   * Get the PART rule that matches the given instance.
   *
   * @param model        model holding the serialized PART classifier
   * @param wekaInstance instance to match
   */
  public static ClassifierDecList getMatchingRule(Model model, Instance wekaInstance)
      throws Exception {
    // The main file must deserialize to a PARTExtension; any other type throws ClassCastException,
    // which the caller catches and records as ERROR.
    PARTExtension explainedModelClassifier = (PARTExtension) (Util
        .convertBytesToObject(model.getMainFile()));
    ClassifierDecList matchingRule = explainedModelClassifier.getMachingRules(wekaInstance);
    return matchingRule;
  }
}
