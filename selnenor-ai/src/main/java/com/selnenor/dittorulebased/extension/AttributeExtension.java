package com.selnenor.dittorulebased.extension;

import weka.core.Attribute;

public class AttributeExtension {

	/**
	 * The name of a Weka attribute type, upper case: NUMERIC, NOMINAL, STRING, DATE or RELATIONAL.
	 */
	public static String convertAttributeType(int attributeType) {
		return Attribute.typeToString(attributeType).toUpperCase();
	}

}
