/*
 * Carries one project evaluation result back to the client: output key and value, matching rule,
 * probability and evaluation time. The getters and setters let it be serialized as ApiResponse
 * data.
 */
package com.selnenor.dittorulebased.client.api.model;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectEvaluationResponse {

    static Logger logger = LogManager.getLogger(ProjectEvaluationResponse.class.getName());

    /**
     * The defaults "Undefined" and 0.0 show up in the reply when EvaluationController cannot copy
     * a result. In that case the matching rule and time stay null.
     */
    private String outputKey = "Undefined";

    private String outputValue = "Undefined";

    private Double evaluationProbability = 0.0d;

    private String evaluationMatchingRule;

    private String evaluationTime;


    public String getOutputKey() {
        return outputKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public String getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(String outputValue) {
        this.outputValue = outputValue;
    }

    public Double getEvaluationProbability() {
        return evaluationProbability;
    }

    public void setEvaluationProbability(Double evaluationProbability) {
        this.evaluationProbability = evaluationProbability;
    }

    public String getEvaluationMatchingRule() {
        return evaluationMatchingRule;
    }

    public void setEvaluationMatchingRule(String evaluationMatchingRule) {
        this.evaluationMatchingRule = evaluationMatchingRule;
    }

    public String getEvaluationTime() {
        return evaluationTime;
    }

    public void setEvaluationTime(String evaluationTime) {
        this.evaluationTime = evaluationTime;
    }

}
