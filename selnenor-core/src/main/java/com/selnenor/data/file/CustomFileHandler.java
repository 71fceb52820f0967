package com.selnenor.data.file;

public class CustomFileHandler {

	/**
	 * Splits a file name at its last dot: {"model", "py"} for "model.py", {"model", ""} without a dot.
	 */
	public static String[] parseFilename(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot < 0 ? new String[] { filename, "" } : new String[] { filename.substring(0, dot), filename.substring(dot + 1) };
	}

}
