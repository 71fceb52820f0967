/*
 * Runs the evaluation agent end to end. It trains the models, clears agent 1's connection id and
 * starts Main.main on a daemon thread, then waits for the agent to record a connection. Next it
 * inserts alert 4002 and polls until that row has an is_fraud value. Finally it checks the label,
 * the matching rule and the agent's outgoing event count.
 */
package com.selnenor.dittorulebased.evaluationagent;

import static org.junit.jupiter.api.Assertions.*;

import com.selnenor.core.Agent;
import com.selnenor.data.database.MySQL;
import com.selnenor.dittorulebased.core.EvaluatingTest;

import java.sql.Connection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The agent follows the binary log: a row inserted into the evaluation table is evaluated and written back. */
class MainTest {

	@Test
	void insertedRowIsEvaluatedAndCounted() throws Exception {
		EvaluatingTest.train();
		Connection connection = EvaluatingTest.connection;
		// A connection id left from an earlier run would otherwise satisfy the wait below before
		// this agent has started.
		MySQL.updateRowByConditions("agent", Collections.singletonMap("id", 1), Collections.singletonMap("connectionId", null), connection);
		Thread agentThread = new Thread(() -> {
			try {
				Main.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		agentThread.setDaemon(true);
		agentThread.start();
		// At most 60 polls of 500 ms, about 30 s; a timeout does not fail here, the assertions
		// below do.
		for (int i = 0; i < 60 && Agent.selectObjectByCondition("id", "1", connection).getConnectionId().isEmpty(); i++) {
			Thread.sleep(500);
		}
		try {
			EvaluatingTest.insertAlerts(4002);
			for (int i = 0; i < 60 && EvaluatingTest.evaluatedAlerts().get(4002).get("is_fraud") == null; i++) {
				Thread.sleep(500);
			}
			assertEquals("yes", EvaluatingTest.evaluatedAlerts().get(4002).get("is_fraud"));
			assertNotNull(EvaluatingTest.evaluatedAlerts().get(4002).get("matchingRule"));
			// the agent counts the rows of the last insert it evaluated
			assertEquals(1, Agent.selectObjectByCondition("id", "1", connection).getOutgoingEvent());
		} finally {
			Main.binaryLogClient.disconnect();
		}
	}
}
