package com.onegravity.sudoku.explainer.rules.uniqueness;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.Objects;

/**
 * A unique rectangle hint: the four cells, their values a and b, and what the test uses: the
 * extra cells with the extra values (tests 1 and 2/5), the cells and values of the subset and its
 * region (test 3), or the roof cells with the value that can only go into them in the region (test 4).
 */
public class UniqueRectangleHint extends UniquenessHint {

	private static final long serialVersionUID = -6072403948176283461L;

	private final int a;
	private final int b;
	private final Cell[] cells;
	private final BitSet values;

	public UniqueRectangleHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials, HintResource resource,
			Cell[] rectangle, int a, int b, Cell[] cells, BitSet values, Grid.Region region) {
		super(rule, removablePotentials, resource, rectangle, region);
		this.a = a;
		this.b = b;
		this.cells = cells;
		this.values = values;
	}

	@Override
	public double getDifficulty() {
		switch (resource) {
			case UNIQUENESS_TEST_1: return 4.5;
			case UNIQUENESS_TEST_2_AND_5: return 4.6;
			case UNIQUENESS_TEST_4: return 4.8;
			default: return 4.7;
		}
	}

	@Override
	public String getHintHtml(HintType hintType) {
		String rectangleCells = Arrays.toString(selectedCells), testCells = Arrays.toString(cells);
		String valueList = valueList(values), regionName = regionName();
		String removable = getRemovablePotentials().keySet().toString();
		return HtmlLoader.loadHtml(resource.hint(hintType), getName(),
				resource.toString(rectangleCells, a, b, testCells, valueList, regionName, removable),
				rectangleCells, a, b, testCells, valueList, regionName, removable);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UniqueRectangleHint)) return false;
		UniqueRectangleHint other = (UniqueRectangleHint) o;
		return resource == other.resource && a == other.a && b == other.b && Arrays.equals(selectedCells, other.selectedCells)
				&& Arrays.equals(cells, other.cells) && values.equals(other.values) && Objects.equals(region, other.region);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resource, a, b, Arrays.hashCode(selectedCells), Arrays.hashCode(cells), values, region);
	}

	@Override
	public String toString() {
		return "Unique rectangle " + resource.name().substring(11).toLowerCase().replace('_', ' ') + ": "
				+ Arrays.toString(selectedCells) + " " + a + "/" + b + ": " + Arrays.toString(cells) + " "
				+ valueList(values) + (region == null ? "" : " in " + regionName());
	}
}
