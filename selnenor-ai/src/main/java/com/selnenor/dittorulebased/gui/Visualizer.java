/*
 * Shows a model's stored tree graph in a Swing window.
 */
package com.selnenor.dittorulebased.gui;

import com.selnenor.core.Model;

import javax.swing.JComponent;
import javax.swing.JFrame;

import weka.gui.treevisualizer.PlaceNode2;
import weka.gui.treevisualizer.TreeVisualizer;

/**
 * Draws a trained tree model (its modelGraph, in Weka's dot format).
 */
public class Visualizer {

	public static JComponent getUIComponentFromModel(Model model) {
		// The graph must be dot text; Training sets one only for J48 models.
		return new TreeVisualizer(null, model.getModelGraph(), new PlaceNode2());
	}

	public static JFrame visualizeModel(String title, Model model, int width, int height) {
		JFrame frame = new JFrame(title);
		// Closing the window disposes only it, without ending the program.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(getUIComponentFromModel(model));
		frame.setSize(width, height);
		frame.setVisible(true);
		return frame;
	}

}
