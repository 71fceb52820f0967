/*
 * Holds the agent id that Main reads through getAgentId, taken from the AGENT_ID entry of the
 * application configuration by setApplicationConfigurations.
 */
package com.selnenor.dittorulebased.evaluationagent.core;

import com.selnenor.configuration.Application;
import com.selnenor.configuration.Log;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Configurations {
    static Logger logger = LogManager.getLogger(Configurations.class.getName());
    String agentId;

    public String getAgentId() {
        return agentId;
    }
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * On any failure the error is only logged and agentId keeps its prior value, null for a new
     * object, so the caller sees no exception.
     */
    public void setApplicationConfigurations()
    {
        try
        {
            Map<String, String> appConfiguration= Application.getApplicationConfiguration();
            this.agentId = appConfiguration.get("AGENT_ID");
        }
        catch (Exception e)
        {
            logger.error(Log.getAllStackTraces(e));
        }
    }
}
