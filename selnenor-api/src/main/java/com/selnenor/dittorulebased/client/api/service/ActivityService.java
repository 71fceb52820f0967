/*
 * Contract for asking an agent's service status by service name; it also holds a shared Log4j
 * logger for implementers.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.service.ServiceController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface ActivityService {

    static Logger logger = LogManager.getLogger(ActivityService.class.getName());

    public ServiceController.SERVICE_STATUS getAgentServiceStatus(String serviceName);

}
