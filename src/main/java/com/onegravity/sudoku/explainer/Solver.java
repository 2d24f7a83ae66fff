package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.explainer.rules.chaining.ForcingChain;
import com.onegravity.sudoku.explainer.rules.fish.Fish;
import com.onegravity.sudoku.explainer.rules.uniqueness.BivalueUniversalGrave;
import com.onegravity.sudoku.explainer.rules.uniqueness.UniqueRectangle;
import com.onegravity.sudoku.explainer.rules.wing.XYWing;
import com.onegravity.sudoku.explainer.rules.FullHouse;
import com.onegravity.sudoku.explainer.rules.HiddenSingle;
import com.onegravity.sudoku.explainer.rules.Locking;
import com.onegravity.sudoku.explainer.rules.NakedSingle;
import com.onegravity.sudoku.explainer.rules.Subset;
import com.onegravity.sudoku.explainer.util.Solutions;
import com.onegravity.sudoku.explainer.util.SudokuValidator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Solves a grid by brute force, checks it against its solution and collects the hints of the
 * rules, simplest rule first.
 */
public class Solver {

	/**
	 * Fewer givens than this never make a puzzle with one solution.
	 */
	private static final int MIN_GIVENS = 17;

	private final Grid grid;

	private Grid solvedGrid;

	/**
	 * The rules in order of difficulty (Rule.getDifficulty of their hints).
	 */
	private final List<HintProducer> producers = new ArrayList<>();

	public Solver(Grid grid, Grid solvedGrid) {
		this.grid = grid;
		this.solvedGrid = solvedGrid;
		producers.add(new FullHouse());							// 1.0
		producers.add(new HiddenSingle(true));					// 1.2 (block)
		producers.add(new HiddenSingle(false));					// 1.5 (row, column)
		producers.add(new NakedSingle());						// 2.3
		producers.add(new Locking(true));						// 2.6 pointing
		producers.add(new Locking(false));						// 2.8 claiming
		producers.add(new Subset(2, false));					// 3.0 naked pair
		producers.add(new Fish(2));								// 3.2 X-Wing
		producers.add(new Subset(2, true));						// 3.4 hidden pair
		producers.add(new Subset(3, false));					// 3.6 naked triple
		producers.add(new Fish(3));								// 3.8 Swordfish
		producers.add(new Subset(3, true));						// 4.0 hidden triple
		producers.add(new XYWing(false));						// 4.2 XY-Wing
		producers.add(new XYWing(true));						// 4.4 XYZ-Wing
		producers.add(new UniqueRectangle(1));					// 4.5 uniqueness test 1
		producers.add(new UniqueRectangle(2));					// 4.6 uniqueness tests 2 and 5
		producers.add(new UniqueRectangle(3));					// 4.7 uniqueness test 3
		producers.add(new UniqueRectangle(4));					// 4.8 uniqueness test 4
		producers.add(new Subset(4, false));					// 5.0 naked quad
		producers.add(new Fish(4));								// 5.2 Jellyfish
		producers.add(new Subset(4, true));						// 5.4 hidden quad
		producers.add(new BivalueUniversalGrave(1));			// 5.6 BUG 1
		producers.add(new BivalueUniversalGrave(2));			// 5.7 BUG 2
		producers.add(new BivalueUniversalGrave(3));			// 5.8 BUG 3
		producers.add(new BivalueUniversalGrave(4));			// 5.9 BUG 4
		producers.add(new ForcingChain());						// 7.0 forcing chain
	}

	/**
	 * The potential values of every empty cell become the values no cell of its row, column or
	 * block holds.
	 */
	public void rebuildPotentialValues() {
		SudokuValidator validator = SudokuValidator.newInstance(grid);
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				cell.clearPotentialValues();
				if (cell.isEmpty()) cell.potentialValues.or(validator.getCandidates(x, y, true));
			}
		}
	}

	/**
	 * Solves the grid's values by brute force: the SOLUTION hint (toString "solution", apply()
	 * writes all 81 values) for one solution, else the NO_SOLUTION or DOUBLE_SOLUTION check.
	 */
	public Hint bruteForceSolve() {
		int[] values = new int[81];
		for (int i = 0; i < 81; i++) values[i] = grid.getCellValue(i % 9, i / 9);
		int count = Solutions.count(values, 2);
		if (count == 0) return new CheckHint(HintResource.NO_SOLUTION, null);
		if (count > 1) return new CheckHint(HintResource.DOUBLE_SOLUTION, null);
		Solutions.fillRandomly(values, null);
		Map<Cell, BitSet> cells = new LinkedHashMap<>();
		for (int i = 0; i < 81; i++) cells.put(grid.getCell(i % 9, i / 9), bits(values[i]));
		return new CheckHint(HintResource.SOLUTION, cells);
	}

	/**
	 * The checks, then the hints of every rule, into the accumulator; NO_HINTS when nothing was
	 * found. A check that finds an error ends the search, because the rules need correct digits and
	 * pencil marks.
	 */
	public void getAllHints(final HintsAccumulator accumulator) {
		final int[] count = {0};
		HintsAccumulator counter = new HintsAccumulator() {
			@Override
			public void add(Hint hint) throws InterruptedException {
				count[0]++;
				accumulator.add(hint);
			}
			@Override
			public List<Hint> getHints() {
				return accumulator.getHints();
			}
		};
		try {
			if (check(counter)) return;
			for (HintProducer producer : producers) {
				producer.getHints(grid, counter);
			}
			if (count[0] == 0) accumulator.add(new CheckHint(HintResource.NO_HINTS, null));
		} catch (InterruptedException ignored) {
			// the accumulator has what it needs
		}
	}

	/**
	 * Adds the first check that applies; true if one did.
	 */
	private boolean check(HintsAccumulator accumulator) throws InterruptedException {
		int nrOfValues = 0;
		for (int i = 0; i < 81; i++) {
			if (grid.getCellValue(i % 9, i / 9) != 0) nrOfValues++;
		}
		if (nrOfValues < MIN_GIVENS) {
			accumulator.add(new CheckHint(HintResource.TOO_FEW_GIVENS, null));
			return true;
		}
		if (solvedGrid == null) {
			Grid copy = new Grid();
			grid.copyTo(copy);
			Hint hint = new Solver(copy, null).bruteForceSolve();
			if (!"solution".equals(hint.toString())) {
				accumulator.add(hint);
				return true;
			}
			hint.apply();
			solvedGrid = copy;
		}
		Map<Cell, BitSet> wrongDigits = new LinkedHashMap<>();
		Map<Cell, BitSet> wrongMarks = new LinkedHashMap<>();
		Map<Cell, BitSet> missingMarks = new LinkedHashMap<>();
		SudokuValidator validator = SudokuValidator.newInstance(grid);
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				int solved = solvedGrid.getCellValue(x, y);
				if (!cell.isEmpty() && cell.getValue() != solved) {
					wrongDigits.put(cell, bits(cell.getValue()));
				} else if (cell.isEmpty() && cell.getPotentialValues().isEmpty()) {
					missingMarks.put(cell, validator.getCandidates(x, y, true));
				} else if (cell.isEmpty() && !cell.hasPotentialValue(solved)) {
					wrongMarks.put(cell, bits(solved));
				}
			}
		}
		if (wrongDigits.isEmpty() && missingMarks.isEmpty() && wrongMarks.isEmpty() && nrOfValues == 81) {
			accumulator.add(new CheckHint(HintResource.SUDOKU_SOLVED, null));
		} else if (!wrongDigits.isEmpty()) {
			accumulator.add(new CheckHint(wrongDigits.size() == 1 ? HintResource.INCORRECT_DIGIT : HintResource.INCORRECT_DIGITS, wrongDigits));
		} else if (!wrongMarks.isEmpty()) {
			accumulator.add(new CheckHint(wrongMarks.size() == 1 ? HintResource.INCORRECT_PENCIL_MARK : HintResource.INCORRECT_PENCIL_MARKS, wrongMarks));
		} else if (!missingMarks.isEmpty()) {
			accumulator.add(new CheckHint(HintResource.MISSING_PENCIL_MARKS, missingMarks));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Solves this grid step by step with the rules, simplest first, and returns the difficulty of
	 * the hardest rule used, or Double.MAX_VALUE if the rules cannot finish it.
	 */
	public double getDifficulty() {
		rebuildPotentialValues();
		double difficulty = 0;
		// every step places a value or removes a potential, so 81 + 729 steps are enough
		for (int step = 0; step < 810; step++) {
			boolean solved = true;
			for (int i = 0; i < 81 && solved; i++) solved = grid.getCellValue(i % 9, i / 9) != 0;
			if (solved) return difficulty;
			SingleHintAccumulator accumulator = new SingleHintAccumulator();
			try {
				for (HintProducer producer : producers) {
					producer.getHints(grid, accumulator);
				}
			} catch (InterruptedException ignored) {
				// the first hint was found
			}
			Hint hint = accumulator.getHint();
			if (hint == null) break;
			difficulty = Math.max(difficulty, ((Rule) hint).getDifficulty());
			hint.apply();
		}
		return Double.MAX_VALUE;
	}

	private static BitSet bits(int value) {
		BitSet result = new BitSet(10);
		result.set(value);
		return result;
	}
}
