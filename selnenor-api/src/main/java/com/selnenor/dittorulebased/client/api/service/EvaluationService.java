/*
 * Contract for scoring one instance against a project's trained rules for a given user, returning
 * the response as a CompletableFuture so implementations may run asynchronously.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.dittorulebased.client.api.model.ProjectEvaluationResponse;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface EvaluationService {

    static Logger logger = LogManager.getLogger(EvaluationService.class.getName());

    public CompletableFuture<ProjectEvaluationResponse> testEvaluation(
            Map<String, Object> instance, String projectId, String contextUserName);

}
