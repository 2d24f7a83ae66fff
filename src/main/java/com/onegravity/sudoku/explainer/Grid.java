/*
 * Holds a 9x9 array of cells and 27 region objects that are all built once in the constructor.
 * Rows, columns and blocks are inner classes that keep only an index and read the outer cells
 * array whenever asked, so they always see the current values and potentials. Each cell keeps a
 * reference back to this grid, which Cell.getHouseCells uses to find its peers. copyTo moves
 * values and cloned potential bitsets cell by cell, so a copy can be solved or changed without
 * touching the source grid.
 */
package com.onegravity.sudoku.explainer;

import java.io.Serializable;
import com.onegravity.sudoku.explainer.util.Settings;

import java.util.BitSet;

/**
 * The 9x9 grid the explainer works on: cells with a value (0 = empty) and potential values
 * (1-9), and the 27 regions (rows, columns and blocks) that contain them.
 */
public class Grid implements Serializable {

	private static final long serialVersionUID = -2437218374509820318L;

	/**
	 * The array is indexed row first, so every accessor that takes (x, y) swaps them; getCell(2,
	 * 5) reads cells[5][2].
	 */
	private final Cell[][] cells = new Cell[9][9]; // [y][x]

	private final Row[] rows = new Row[9];
	private final Column[] columns = new Column[9];
	private final Block[] blocks = new Block[9];

	public Grid() {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				cells[y][x] = new Cell(this, x, y);
			}
		}
		// The regions are created after all cells exist, but they store only their index and look
		// up cells on demand.
		for (int i = 0; i < 9; i++) {
			rows[i] = new Row(i);
			columns[i] = new Column(i);
			blocks[i] = new Block(i);
		}
	}

	public Cell getCell(int x, int y) {
		return cells[y][x];
	}

	public void setCellValue(int x, int y, int value) {
		cells[y][x].value = value;
	}

	public int getCellValue(int x, int y) {
		return cells[y][x].value;
	}

	public Row getRow(int y) {
		return rows[y];
	}

	public Column getColumn(int x) {
		return columns[x];
	}

	public Block getBlock(int index) {
		return blocks[index];
	}

	public Block getBlock(Cell cell) {
		// The block index is the row band times 3 plus the column band: for x=7, y=4 it is 1*3+2 =
		// 5, the middle-right block.
		return blocks[cell.y / 3 * 3 + cell.x / 3];
	}

	/**
	 * Rows, columns or blocks, for a rule that works on one kind of region.
	 */
	public Region[] getRegions(Class<? extends Region> regionType) {
		// The class is compared by identity, so any type other than Row or Column, including Block
		// and Region itself, falls through to the blocks.
		if (regionType == Row.class) return rows;
		if (regionType == Column.class) return columns;
		return blocks;
	}

	/**
	 * Copy values and potential values into another grid.
	 */
	public void copyTo(Grid other) {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell src = cells[y][x];
				Cell dst = other.cells[y][x];
				dst.value = src.value;
				// The potentials are cloned so that later removals in one grid do not change the
				// other; each grid keeps its own cells and regions.
				dst.potentialValues = (BitSet) src.potentialValues.clone();
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				int v = cells[y][x].value;
				// An empty cell prints as '.', and each of the nine rows ends with a newline.
				sb.append(v == 0 ? '.' : (char) ('0' + v));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/**
	 * A row, column or block: nine cells of which each value appears once.
	 */
	public abstract class Region implements Serializable {

		private static final long serialVersionUID = 5310421839307123847L;

		protected final int index;

		Region(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public abstract Cell getCell(int position);

		/**
		 * This is a linear search through getCell that returns -1 when the cell is not in the
		 * region. It relies on Cell.equals, which compares only position, so a cell of another
		 * grid at the same position also matches.
		 */
		public int indexOf(Cell cell) {
			for (int i = 0; i < 9; i++) {
				if (getCell(i).equals(cell)) return i;
			}
			return -1;
		}

		public boolean contains(Cell cell) {
			return indexOf(cell) >= 0;
		}

		/**
		 * The positions (0-8) in this region of the empty cells that have the value as a potential.
		 */
		public BitSet getPotentialPositions(int value) {
			BitSet result = new BitSet(9);
			for (int i = 0; i < 9; i++) {
				Cell cell = getCell(i);
				// Filled cells are skipped even if their bitset still holds the value.
				if (cell.isEmpty() && cell.hasPotentialValue(value)) result.set(i);
			}
			return result;
		}

		/**
		 * Does a cell of this region hold the value?
		 */
		public boolean hasValue(int value) {
			for (int i = 0; i < 9; i++) {
				if (getCell(i).getValue() == value) return true;
			}
			return false;
		}

		public int getEmptyCellCount() {
			int result = 0;
			for (int i = 0; i < 9; i++) {
				if (getCell(i).isEmpty()) result++;
			}
			return result;
		}

		public abstract String toFullString();

		@Override
		public boolean equals(Object o) {
			// Regions are equal when they have the same subclass and index; the grid is not
			// compared. hashCode mixes the class's simple name with the index, which keeps it
			// consistent with this.
			return o != null && o.getClass() == getClass() && ((Region) o).index == index;
		}

		@Override
		public int hashCode() {
			return getClass().getSimpleName().hashCode() * 31 + index;
		}
	}

	public class Row extends Region {

		private static final long serialVersionUID = 2157609431863802167L;

		Row(int y) {
			super(y);
		}

		@Override
		public Cell getCell(int position) {
			// The row index picks the array row, and the position picks the column.
			return cells[index][position];
		}

		@Override
		public String toString() {
			return "row";
		}

		@Override
		public String toFullString() {
			return "row " + (index + 1);
		}
	}

	public class Column extends Region {

		private static final long serialVersionUID = -1826371604981537029L;

		Column(int x) {
			super(x);
		}

		@Override
		public Cell getCell(int position) {
			// For a column, the position is the row and the index is the fixed x.
			return cells[position][index];
		}

		@Override
		public String toString() {
			return "column";
		}

		@Override
		public String toFullString() {
			// Column index 2 reads "column 3" in RC notation and "column C" otherwise.
			return "column " + (Settings.isRCNotation() ? Integer.toString(index + 1) : String.valueOf((char) ('A' + index)));
		}
	}

	public class Block extends Region {

		private static final long serialVersionUID = 4963817325016498237L;

		Block(int index) {
			super(index);
		}

		@Override
		public Cell getCell(int position) {
			// For block 5 and position 7: row 5/3*3 + 7/3 = 3+2 = 5, column 5%3*3 + 7%3 = 6+1 = 7.
			return cells[index / 3 * 3 + position / 3][index % 3 * 3 + position % 3];
		}

		@Override
		public String toString() {
			return "block";
		}

		@Override
		public String toFullString() {
			return "block " + (index + 1);
		}
	}
}
