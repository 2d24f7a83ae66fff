package com.onegravity.sudoku.generator;

import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Solver;
import com.onegravity.sudoku.explainer.util.Solutions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Generates puzzles with one solution, a symmetric clue pattern and a rating within given bounds.
 * The rating is the difficulty of the hardest rule the Solver needs to solve the puzzle step by
 * step, simplest rule first.
 */
public class Generator {

	private final Random random = new Random();

	/**
	 * Set from another thread (the UI thread cancelling) while generate() runs.
	 */
	private volatile boolean isInterrupted = false;

	public Generator() {
	}

	/**
	 * Make generate() return null soon.
	 */
	public void interrupt() {
		isInterrupted = true;
	}

	/**
	 * Generate a puzzle whose clues follow one of the symmetries and whose rating lies within
	 * [minDifficulty, maxDifficulty]; null once interrupted.
	 */
	public Grid generate(List<Symmetry> symmetries, double minDifficulty, double maxDifficulty) {
		while (!isInterrupted) {
			int[] solution = new int[81];
			Solutions.fillRandomly(solution, random);
			Symmetry symmetry = symmetries.get(random.nextInt(symmetries.size()));

			// remove the orbits of the cells in random order while one solution is left
			List<Integer> positions = new ArrayList<Integer>();
			for (int pos = 0; pos < 81; pos++) {
				positions.add(pos);
			}
			Collections.shuffle(positions, random);
			int[] puzzle = solution.clone();
			List<Set<Integer>> removed = new ArrayList<Set<Integer>>();
			for (int pos : positions) {
				if (isInterrupted) return null;
				if (puzzle[pos] == 0) continue;
				Set<Integer> orbit = symmetry.getOrbit(pos);
				for (int p : orbit) {
					puzzle[p] = 0;
				}
				if (Solutions.count(puzzle, 2) == 1) {
					removed.add(orbit);
				} else {
					for (int p : orbit) {
						puzzle[p] = solution[p];
					}
				}
			}

			double rating = rate(puzzle);
			if (rating > maxDifficulty) {
				// Too hard: put clues back. Find the most removals (in the order made) whose
				// rating stays <= maxDifficulty; the full grid (no removal) counts as such.
				int easy = 0, hard = removed.size();
				double easyRating = Double.NaN;
				while (hard - easy > 1) {
					if (isInterrupted) return null;
					int middle = (easy + hard) / 2;
					double middleRating = rate(removeOrbits(solution, removed, middle));
					if (middleRating <= maxDifficulty) {
						easy = middle;
						easyRating = middleRating;
					} else {
						hard = middle;
					}
				}
				if (easy == 0) continue;
				puzzle = removeOrbits(solution, removed, easy);
				rating = easyRating;
			}

			if (rating >= minDifficulty && rating <= maxDifficulty) {
				return toGrid(puzzle);
			}
		}
		return null;
	}

	private static int[] removeOrbits(int[] solution, List<Set<Integer>> orbits, int count) {
		int[] puzzle = solution.clone();
		for (Set<Integer> orbit : orbits.subList(0, count)) {
			for (int p : orbit) {
				puzzle[p] = 0;
			}
		}
		return puzzle;
	}

	private static double rate(int[] puzzle) {
		return new Solver(toGrid(puzzle), null).getDifficulty();
	}

	private static Grid toGrid(int[] values) {
		Grid grid = new Grid();
		for (int pos = 0; pos < 81; pos++) {
			grid.setCellValue(pos % 9, pos / 9, values[pos]);
		}
		return grid;
	}
}
