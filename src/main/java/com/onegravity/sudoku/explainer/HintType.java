package com.onegravity.sudoku.explainer;

/**
 * The different types of hints that need to be supported.
 * These represent the three different steps when applying a rule.
 */
public enum HintType {
	/**
	 * Each value selects one of the _step1, _step2 or _step3 HTML files in
	 * HintResource.hint(HintType).
	 */
	SMALL_CLUE,
	BIG_CLUE,
	HINT
}
