package com.selnenor.dittorulebased.model;

import java.lang.reflect.Field;
import java.util.List;

import weka.classifiers.rules.PART;
import weka.classifiers.rules.part.ClassifierDecList;
import weka.classifiers.rules.part.MakeDecList;
import weka.core.Instance;

/**
 * PART that also tells which rule of its decision list covers an instance.
 */
public class PARTExtension extends PART {

	private static final long serialVersionUID = 1L;

	/**
	 * The first rule of the decision list that gives the instance a weight, as PART classifies;
	 * the last rule covers every instance. null before the classifier is built.
	 */
	@SuppressWarnings("unchecked")
	public ClassifierDecList getMachingRules(Instance instance) throws Exception {
		Field root = PART.class.getDeclaredField("m_root");
		root.setAccessible(true);
		Field rules = MakeDecList.class.getDeclaredField("theRules");
		rules.setAccessible(true);
		Object decisionList = root.get(this);
		if (decisionList != null) {
			for (ClassifierDecList rule : (List<ClassifierDecList>) rules.get(decisionList)) {
				if (rule.weight(instance) > 0) {
					return rule;
				}
			}
		}
		return null;
	}

}
