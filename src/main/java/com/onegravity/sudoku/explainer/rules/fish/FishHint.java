/*
 * Describes one basic fish found for a value, with its base and cover regions and the potentials
 * it removes. The base count picks the name, difficulty and HTML resource from three parallel
 * arrays. Region lists are joined into readable names for the HTML and toString, and equality
 * rests on the value and both region arrays.
 */
package com.onegravity.sudoku.explainer.rules.fish;

import com.onegravity.sudoku.explainer.Cell;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.HintResource;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.explainer.IndirectHint;
import com.onegravity.sudoku.explainer.IndirectHintProducer;
import com.onegravity.sudoku.explainer.Rule;
import com.onegravity.sudoku.explainer.util.HtmlLoader;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;

/**
 * X-Wing, Swordfish or Jellyfish: the value, the base regions holding its potentials and the
 * cover regions from whose other cells it is removed.
 */
public class FishHint extends IndirectHint implements Rule {

	private static final long serialVersionUID = 2795310946124880243L;

	/**
	 * These three arrays are indexed by baseRegions.length - 2, so 2, 3 and 4 bases give X-Wing,
	 * Swordfish and Jellyfish.
	 */
	private static final HintResource[] RESOURCES = {HintResource.XWING, HintResource.SWORDFISH, HintResource.JELLYFISH};
	private static final double[] DIFFICULTIES = {3.2, 3.8, 5.2};
	private static final String[] NAMES = {"X-Wing", "Swordfish", "Jellyfish"};

	private final int value;
	private final Grid.Region[] baseRegions;
	private final Grid.Region[] coverRegions;

	public FishHint(IndirectHintProducer rule, Map<Cell, BitSet> removablePotentials, int value,
			Grid.Region[] baseRegions, Grid.Region[] coverRegions) {
		super(rule, removablePotentials);
		this.value = value;
		this.baseRegions = baseRegions;
		this.coverRegions = coverRegions;
	}

	@Override
	public double getDifficulty() {
		return DIFFICULTIES[baseRegions.length - 2];
	}

	@Override
	public String getName() {
		return RESOURCES[baseRegions.length - 2].getName();
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	protected Grid.Region[] getRegions() {
		// The result is sized to twice the base count, which assumes as many covers as bases, as
		// Fish builds them. The bases come first and the covers fill the second half.
		Grid.Region[] result = Arrays.copyOf(baseRegions, baseRegions.length * 2);
		System.arraycopy(coverRegions, 0, result, baseRegions.length, coverRegions.length);
		return result;
	}

	@Override
	public Grid.Region[] getRegions(HintType hintType) {
		// The small clue marks only the base regions; every other hint type marks both bases and
		// covers.
		return hintType == HintType.SMALL_CLUE ? baseRegions : getRegions();
	}

	@Override
	public String getHintHtml(HintType hintType) {
		HintResource resource = RESOURCES[baseRegions.length - 2];
		String bases = names(baseRegions), covers = names(coverRegions);
		String cells = getRemovablePotentials().keySet().toString();
		// The HTML gets the name and resource summary first, then value, bases, covers and
		// removable cells separately.
		return HtmlLoader.loadHtml(resource.hint(hintType), getName(),
				resource.toString(value, bases, covers, cells), value, bases, covers, cells);
	}

	private static String names(Grid.Region[] regions) {
		StringBuilder sb = new StringBuilder();
		for (Grid.Region region : regions) {
			// This joins the full region names with ", " without a leading separator.
			sb.append(sb.length() == 0 ? "" : ", ").append(region.toFullString());
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FishHint)) return false;
		FishHint other = (FishHint) o;
		// Regions are compared element by element in order, and the removable potentials are not
		// compared.
		return value == other.value && Arrays.equals(baseRegions, other.baseRegions)
				&& Arrays.equals(coverRegions, other.coverRegions);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(baseRegions) * 31 + Arrays.hashCode(coverRegions) + value;
	}

	@Override
	public String toString() {
		return NAMES[baseRegions.length - 2] + ": " + value + " in " + names(baseRegions) + " / " + names(coverRegions);
	}
}
