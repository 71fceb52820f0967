package com.selnenor.dittorulebased.core;

import com.selnenor.core.Model;

import weka.classifiers.AbstractClassifier;

/**
 * A model row together with the Weka classifier (rule list or tree) that it is trained into.
 */
public class WekaModel {

	private Model model;
	private AbstractClassifier ruleTreeModel;

	public WekaModel(Model model) {
		this.model = model;
	}

	public AbstractClassifier getRuleTreeModel() {
		return ruleTreeModel;
	}

	public void setRuleTreeModel(AbstractClassifier ruleTreeModel) {
		this.ruleTreeModel = ruleTreeModel;
	}

}
