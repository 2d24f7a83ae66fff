package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.explainer.util.HtmlLoader;
import com.onegravity.sudoku.explainer.util.SudokuValidator;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A check of the whole grid (HintResource checks/*): solved, too few givens, no or two solutions,
 * incorrect digits or pencil marks, missing pencil marks, no hints, and the brute force solution.
 * The checks that find an error mend it in apply().
 */
public class CheckHint extends WarningHint {

	private static final long serialVersionUID = -5207316925683418071L;

	private final HintResource resource;

	/**
	 * Per cell: the incorrect digit, the missing solution digit, the candidates to add, or the
	 * solution digit (SOLUTION).
	 */
	private final Map<Cell, BitSet> values;

	public CheckHint(HintResource resource, Map<Cell, BitSet> values) {
		this.resource = resource;
		this.values = values == null ? new LinkedHashMap<Cell, BitSet>() : values;
	}

	public HintResource getResource() {
		return resource;
	}

	@Override
	public HintProducer getHintProducer() {
		return null;
	}

	@Override
	protected Cell[] getSelectedCells() {
		return values.keySet().toArray(new Cell[values.size()]);
	}

	@Override
	public Map<Cell, BitSet> getSelectedPotentials(HintType hintType) {
		return values;
	}

	/**
	 * Checks that mend something take two steps: the second one applies the fix.
	 */
	@Override
	public int getNrOfSteps() {
		return values.isEmpty() || resource == HintResource.SOLUTION ? 1 : 2;
	}

	@Override
	public String getHintHtml(HintType hintType) {
		StringBuilder cells = new StringBuilder();
		for (Map.Entry<Cell, BitSet> entry : values.entrySet()) {
			if (cells.length() > 0) cells.append(", ");
			cells.append(entry.getKey()).append(": ").append(digits(entry.getValue()));
		}
		return HtmlLoader.loadHtml(resource.hint(hintType), resource.getName(), cells);
	}

	@Override
	public void apply() {
		switch (resource) {
		case SOLUTION:
			for (Map.Entry<Cell, BitSet> entry : values.entrySet()) {
				entry.getKey().setValue(entry.getValue().nextSetBit(1));
				entry.getKey().clearPotentialValues();
			}
			break;
		case INCORRECT_DIGIT:
		case INCORRECT_DIGITS:
			// clear the digits, then give the cleared cells their candidates
			for (Cell cell : values.keySet()) cell.setValue(0);
			Grid grid = values.keySet().iterator().next().grid;
			SudokuValidator validator = SudokuValidator.newInstance(grid);
			for (Cell cell : values.keySet()) cell.potentialValues.or(validator.getCandidates(cell.x, cell.y, true));
			break;
		case INCORRECT_PENCIL_MARK:
		case INCORRECT_PENCIL_MARKS:
		case MISSING_PENCIL_MARKS:
			for (Map.Entry<Cell, BitSet> entry : values.entrySet()) entry.getKey().potentialValues.or(entry.getValue());
			break;
		default:
			break;
		}
	}

	/** The values as "1,2" */
	public static String digits(BitSet bits) {
		StringBuilder sb = new StringBuilder();
		for (int v = bits.nextSetBit(0); v >= 0; v = bits.nextSetBit(v + 1)) {
			if (sb.length() > 0) sb.append(',');
			sb.append(v);
		}
		return sb.toString();
	}

	/**
	 * "solution" for the brute force result (SudokuSolverTask looks for that text), otherwise the
	 * check's name and its cells.
	 */
	@Override
	public String toString() {
		if (resource == HintResource.SOLUTION) return "solution";
		return values.isEmpty() ? resource.name() : resource.name() + ": " + values.keySet();
	}
}
