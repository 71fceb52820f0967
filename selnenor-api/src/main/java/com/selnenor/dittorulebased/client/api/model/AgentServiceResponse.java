/*
 * Holds a single service status so AgentServiceController can return it as the data of an
 * ApiResponse.
 */
package com.selnenor.dittorulebased.client.api.model;

import com.selnenor.service.ServiceController;

/**
 *
 *  Agent Service Response class
 *
 */
public class AgentServiceResponse {

    private ServiceController.SERVICE_STATUS serviceStatus;

    public ServiceController.SERVICE_STATUS getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceController.SERVICE_STATUS serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
