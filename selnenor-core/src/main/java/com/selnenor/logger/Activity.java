package com.selnenor.logger;

/**
 * What the AI did and how it ended, as the server log records it.
 */
public class Activity {

	public enum STATUS { PASS, FAIL, ERROR, INCONCLUSIVE }

	public enum AI_TYPE { TRAIN, EVALUATE }

}
