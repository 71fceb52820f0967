/*
 * Exposes GET /api/agent/{serviceName}/status, which reports the state of a named agent service.
 * Only callers holding ADMINISTRATOR authority may use it. The path value goes unchanged to
 * ActivityService.getAgentServiceStatus. The returned status is placed in an AgentServiceResponse,
 * which is wrapped in an ApiResponse marked OK.
 */
package com.selnenor.dittorulebased.client.api.controller;

import com.selnenor.dittorulebased.client.api.model.AgentServiceResponse;
import com.selnenor.dittorulebased.client.api.model.ApiResponse;
import com.selnenor.dittorulebased.client.api.service.ActivityService;
import com.selnenor.service.ServiceController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class AgentServiceController {
    @Autowired
    private ActivityService activityService;

    /**
     * PreAuthorize is checked before the method body runs. A caller without ADMINISTRATOR gets
     * AccessDeniedException, which GlobalExceptionHandler answers with 403 and its not-authorized
     * message.
     */
    @GetMapping("/agent/{serviceName}/status")
    @PreAuthorize("hasAuthority('ADMINISTRATOR')")
    @Operation(summary = "Get a Windows Service status by Service Name",
            description = "Returns a status, requiring ADMINISTRATOR authority")
    public ApiResponse<AgentServiceResponse> getStatus(@PathVariable(value = "serviceName") @Parameter(
            name = "serviceName", description = "Service Name", example = "dittoevaluationagents-1")
                                                               String serviceName) {
        AgentServiceResponse agentServiceResponse = new AgentServiceResponse();
        ServiceController.SERVICE_STATUS serviceStatus = activityService.
                getAgentServiceStatus(serviceName);
        agentServiceResponse.setServiceStatus(serviceStatus);
        // Whatever status the service returns is sent with OK. A failure only changes the reply if
        // getAgentServiceStatus throws, and then GlobalExceptionHandler builds the response
        // instead.
        return new ApiResponse<>(HttpStatus.OK, "Status retrieved", agentServiceResponse);

    }

}
