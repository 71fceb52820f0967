/*
 * Asks ServiceController for the status of a named service, always treating the host as Windows. A
 * successful lookup returns the status as given. Any exception is logged and rethrown as a
 * RuntimeException carrying the same message and cause, so callers get no status on failure.
 */
package com.selnenor.dittorulebased.client.api.service;

import com.selnenor.service.ServiceController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl implements ActivityService {

    static Logger logger = LogManager.getLogger(ActivityServiceImpl.class.getName());

    @Override
    public ServiceController.SERVICE_STATUS getAgentServiceStatus(String serviceName) {
        ServiceController.SERVICE_STATUS serviceStatus = null;
        try {
            serviceStatus = ServiceController.getServiceStatus(serviceName,
                    ServiceController.OPERATING_SYSTEM_TYPE.WINDOWS);
            return serviceStatus;
        } catch(Exception e) {
            logger.error("getAgentServiceList_getServiceStatus_"+e);
            serviceStatus = ServiceController.SERVICE_STATUS.INCONCLUSIVE;
            throw new RuntimeException(e.getMessage(), e);
        }

    }

}
