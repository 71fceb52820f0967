/*
 * Serves POST /api/project/{id}/evaluate for callers holding ADMINISTRATOR, DATA_SCIENTIST or
 * FRAUD_OFFICER authority. The JSON body is read as a free-form map of field names to values. That
 * map, the project id and the caller's name go to EvaluationService.testEvaluation, which returns
 * a future. The controller blocks until that future finishes, copies its five result fields into a
 * new ProjectEvaluationResponse, and returns it inside an already completed future. The request
 * thread therefore waits for the whole evaluation.
 */
package com.selnenor.dittorulebased.client.api.controller;

import com.selnenor.configuration.Log;
import com.selnenor.dittorulebased.client.api.model.ApiResponse;
import com.selnenor.dittorulebased.client.api.model.ProjectEvaluationResponse;
import com.selnenor.dittorulebased.client.api.service.EvaluationService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class EvaluationController {
    static Logger logger = LogManager.getLogger(EvaluationController.class.getName());

    @Autowired
    private EvaluationService evaluationService;

    /**
     * The example body only documents the sample. Because the body binds to a Map, any keys are
     * accepted here, and their meaning is left to the evaluation service.
     */
    @PostMapping("/project/{id}/evaluate")
    @RequestBody(
            content = @Content(examples = @ExampleObject(name = "Evaluation data sample",
                    summary = "input example",
                    value = "{\r\n" +
                            "    \"degree\": \"bachelor\",\r\n" +
                            "    \"creditProblem\": \"yes\",\r\n" +
                            "    \"noOfYears\": \"12\",\r\n" +
                            "    \"marriedStatus\": \"no\",\r\n" +
                            "    \"noOfChilds\": \"4\",\r\n" +
                            "    \"gpa\": \"4\"\r\n" +
                            "}")))
    @PreAuthorize("hasAuthority('ADMINISTRATOR') or hasAuthority('DATA_SCIENTIST') "
            + "or hasAuthority('FRAUD_OFFICER')")
    @Operation(summary = "Evaluating subset of data using related project's Best Model",
            description = "Requiring authority which have Evaluation permissions")
    public CompletableFuture<ApiResponse<ProjectEvaluationResponse>> evaluationTest(
            @org.springframework.web.bind.annotation.RequestBody Map<String, Object> instanceMap,
            @PathVariable(value = "id") @Parameter(name = "id", description =
                    "Project id", example = "68") String id) {
        // PreAuthorize has already required one of the listed authorities, so an authentication is
        // present. Its name identifies the caller to the evaluation service.
        Authentication auth = SecurityContextHolder.getContext().
                getAuthentication();
        CompletableFuture<ProjectEvaluationResponse> evaluationResult =
                evaluationService.testEvaluation(instanceMap, id, auth.getName());
        // allOf over a single future, followed by join, simply waits for that future. If the
        // evaluation failed, join throws CompletionException, which skips the copying below. Since
        // only the outer type is matched, GlobalExceptionHandler answers that case with 500.
        CompletableFuture.allOf(evaluationResult).join();
        ProjectEvaluationResponse evaluationResponse = new ProjectEvaluationResponse();

        // Each get() returns the already completed result without waiting again. An exception here
        // is only logged at debug level, and the reply is still sent as successful. Fields set
        // before the exception keep their copied values. The rest keep the
        // ProjectEvaluationResponse defaults: "Undefined" for the output key and value, 0.0 for
        // probability, and null for the matching rule and time.
        try {
            evaluationResponse.setOutputKey(evaluationResult.get().getOutputKey());
            evaluationResponse.setOutputValue(evaluationResult.get().getOutputValue());
            evaluationResponse.setEvaluationMatchingRule(evaluationResult.get().
                    getEvaluationMatchingRule());
            evaluationResponse.setEvaluationProbability(evaluationResult.get().
                    getEvaluationProbability());
            evaluationResponse.setEvaluationTime(evaluationResult.get().
                    getEvaluationTime());

        } catch (Exception e) {
            logger.debug(Log.getAllStackTraces(e));
        }

        // The future is already complete, so Spring writes the reply at once.
        return CompletableFuture.completedFuture(new ApiResponse<>(HttpStatus.OK,
                "Evaluation Successful", evaluationResponse));
    }

}
