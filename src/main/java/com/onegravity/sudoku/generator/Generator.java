package com.onegravity.sudoku.generator;

import com.onegravity.sudoku.explainer.Grid;

import java.util.List;

// TEMP skeleton, to be written (issue 5)
public class Generator extends Thread {
	public Grid generate(List<Symmetry> symmetries, double minDifficulty, double maxDifficulty) {
		return null;
	}
}
