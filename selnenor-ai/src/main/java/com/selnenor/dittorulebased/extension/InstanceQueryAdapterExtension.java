/*
 * Maps MySQL type names to Weka column types and answers Weka's other adapter queries with fixed
 * values: names unchanged, no debug output, dense data.
 */
package com.selnenor.dittorulebased.extension;

import weka.experiment.DatabaseUtils;
import weka.experiment.InstanceQueryAdapter;

/**
 * Translates the column type names that MySQL reports into Weka's DatabaseUtils types.
 */
public class InstanceQueryAdapterExtension implements InstanceQueryAdapter {

	public static InstanceQueryAdapter createNewAdapter() {
		return new InstanceQueryAdapterExtension();
	}

	@Override
	public int translateDBColumnType(String type) {
		// Upper-casing and dropping " UNSIGNED" let "int unsigned" match INT.
		switch (type.toUpperCase().replace(" UNSIGNED", "")) {
		// The four TEXT sizes map to TEXT rather than falling to the string default.
		case "TINYTEXT": case "TEXT": case "MEDIUMTEXT": case "LONGTEXT":
			return DatabaseUtils.TEXT;
		case "BIT": case "BOOLEAN":
			return DatabaseUtils.BOOL;
		case "TINYINT":
			return DatabaseUtils.BYTE;
		case "SMALLINT":
			return DatabaseUtils.SHORT;
		case "MEDIUMINT": case "INT": case "INTEGER": case "YEAR":
			return DatabaseUtils.INTEGER;
		case "BIGINT":
			return DatabaseUtils.LONG;
		case "FLOAT":
			return DatabaseUtils.FLOAT;
		case "DOUBLE": case "DECIMAL": case "REAL": case "NUMERIC":
			return DatabaseUtils.DOUBLE;
		case "DATE":
			return DatabaseUtils.DATE;
		case "TIME":
			return DatabaseUtils.TIME;
		case "DATETIME": case "TIMESTAMP":
			return DatabaseUtils.TIMESTAMP;
		// Any other name, such as VARCHAR or CHAR, is read as a string column.
		default:
			return DatabaseUtils.STRING;
		}
	}

	@Override
	public String attributeCaseFix(String string) {
		return string;
	}

	@Override
	public boolean getDebug() {
		return false;
	}

	@Override
	public boolean getSparseData() {
		return false;
	}

}
