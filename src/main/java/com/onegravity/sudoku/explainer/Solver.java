package com.onegravity.sudoku.explainer;

// TEMP skeleton, to be written (issues 3, 4)
public class Solver {
	private final Grid grid;

	public Solver(Grid grid, Grid solvedGrid) {
		this.grid = grid;
	}

	public void rebuildPotentialValues() {
	}

	public Hint bruteForceSolve() {
		return null;
	}

	public void getAllHints(HintsAccumulator accumulator) {
	}

	// TEMP stand-in for the generator's tests until the engine's Solver lands: singles only
	// (full house 1.0, hidden single in a block 1.2, in a row/column 1.5, naked single 2.3).
	public double getDifficulty() {
		double result = 0.0;
		while (true) {
			int[] step = null;
			for (int level = 0; level < 4 && step == null; level++) {
				step = findSingle(level);
			}
			if (step == null) {
				for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) if (grid.getCellValue(x, y) == 0) return Double.MAX_VALUE;
				return result;
			}
			grid.setCellValue(step[0], step[1], step[2]);
			result = Math.max(result, new double[] {1.0, 1.2, 1.5, 2.3}[step[3]]);
		}
	}

	private boolean allowed(int x, int y, int v) {
		for (Cell c : grid.getCell(x, y).getHouseCells()) if (c.getValue() == v) return false;
		return grid.getCellValue(x, y) == 0;
	}

	private int[] findSingle(int level) {
		if (level == 3) {
			for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) {
				int n = 0, last = 0;
				for (int v = 1; v <= 9; v++) if (allowed(x, y, v)) { n++; last = v; }
				if (n == 1) return new int[] {x, y, last, level};
			}
			return null;
		}
		Grid.Region[][] all = level == 1 ? new Grid.Region[][] {grid.getRegions(Grid.Block.class)}
				: new Grid.Region[][] {grid.getRegions(Grid.Block.class), grid.getRegions(Grid.Row.class), grid.getRegions(Grid.Column.class)};
		for (Grid.Region[] regions : all) for (Grid.Region r : regions) {
			if (level == 0 && r.getEmptyCellCount() != 1) continue;
			for (int v = 1; v <= 9; v++) {
				Cell only = null;
				int n = 0;
				for (int i = 0; i < 9; i++) if (allowed(r.getCell(i).getX(), r.getCell(i).getY(), v)) { n++; only = r.getCell(i); }
				if (n == 1) return new int[] {only.getX(), only.getY(), v, level};
			}
		}
		return null;
	}
}
