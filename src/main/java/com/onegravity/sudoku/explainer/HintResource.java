/*
 * Maps each kind of hint or grid check to a relative HTML asset path and two Android string
 * resources, one for a display name and one for a formatted message. Paths are built by prefixing
 * the shared static baseLocation, so initialize must run before hint() or hint(HintType) is
 * called; otherwise string concatenation turns the null prefix into the text null. Names and
 * messages are looked up on each call through the context returned by
 * SudokuApplication.getContext().
 */
package com.onegravity.sudoku.explainer;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.SudokuApplication;

/**
 * This class make it easy to refer to resources based on the file name.
 * The logic is that an entry consists of a resource file name and 
 * corresponding resource ID's. The main purpose is referring to the HTML 
 * file with the same name to generate a hint.
 */
public enum HintResource {

	/**
	 * Each constant gives a path relative to baseLocation without extension, then a name resource
	 * id and a message resource id; the singular and plural incorrect-digit entries share both ids
	 * but point to separate pages.
	 */
	INCORRECT_DIGIT             ("checks/IncorrectDigit", R.string.hint_incorrect_digits_name, R.string.hint_incorrect_digits_string),
	INCORRECT_DIGITS            ("checks/IncorrectDigits", R.string.hint_incorrect_digits_name, R.string.hint_incorrect_digits_string),
	INCORRECT_PENCIL_MARK       ("checks/IncorrectPencilMark", R.string.hint_incorrect_pencil_marks_name, R.string.hint_incorrect_pencil_marks_string),
	INCORRECT_PENCIL_MARKS      ("checks/IncorrectPencilMarks", R.string.hint_incorrect_pencil_marks_name, R.string.hint_incorrect_pencil_marks_string),
	MISSING_PENCIL_MARKS        ("checks/MissingPencilMarks", R.string.hint_missing_pencil_marks_name, R.string.hint_missing_pencil_marks_string),
	SOLUTION		            ("checks/Solution", R.string.hint_solution_name, R.string.hint_solution_string),
	NO_SOLUTION		            ("checks/NoSolution", R.string.hint_no_solution_name, R.string.hint_no_solution_string),
	SUDOKU_SOLVED	            ("checks/SudokuSolved", R.string.hint_solved_name, R.string.hint_solved_string),
	ANALYSIS                    ("checks/Analysis", R.string.hint_analysis_name, R.string.hint_analysis_string),
	NO_HINTS		            ("checks/NoHints", R.string.hint_no_hints_name, R.string.hint_no_hints_string),
	DOUBLE_SOLUTION	            ("checks/DoubleSolution", R.string.hint_double_solution_name, R.string.hint_double_solution_string),
	TOO_FEW_GIVENS	            ("checks/TooFewGivens", R.string.hint_too_few_givens_name, R.string.hint_too_few_givens_string),
	HIDDEN_SINGLE	            ("rules/HiddenSingle", R.string.hint_hidden_single_name, R.string.hint_hidden_single_string),
	FULL_HOUSE	                ("rules/FullHouse", R.string.hint_full_house_name, R.string.hint_full_house_string),
	/**
	 * Claiming and pointing share the SimpleLocking pages and differ only in their strings, as do
	 * the hidden and naked subset sizes and the fish sizes below.
	 */
	CLAIMING		            ("rules/SimpleLocking", R.string.hint_claiming_name, R.string.hint_claiming_string),
	POINTING		            ("rules/SimpleLocking", R.string.hint_pointing_name, R.string.hint_pointing_string),
	HIDDEN_PAIR		            ("rules/HiddenSubset", R.string.hint_hidden_pair_name, R.string.hint_hidden_pair_string),
	HIDDEN_TRIPLE	            ("rules/HiddenSubset", R.string.hint_hidden_triple_name, R.string.hint_hidden_triple_string),
	HIDDEN_QUAD		            ("rules/HiddenSubset", R.string.hint_hidden_quad_name, R.string.hint_hidden_quad_string),
	NAKED_SINGLE	            ("rules/NakedSingle", R.string.hint_naked_single_name, R.string.hint_naked_single_string),
	NAKED_PAIR		            ("rules/NakedSubset", R.string.hint_naked_pair_name, R.string.hint_naked_pair_string),
	NAKED_TRIPLE	            ("rules/NakedSubset", R.string.hint_naked_triple_name, R.string.hint_naked_triple_string),
	NAKED_QUAD		            ("rules/NakedSubset", R.string.hint_naked_quad_name, R.string.hint_naked_quad_string),
	XWING			            ("rules/fish/SimpleFish", R.string.hint_xwing_name, R.string.hint_xwing_string),
	SWORDFISH		            ("rules/fish/SimpleFish", R.string.hint_swordfish_name, R.string.hint_swordfish_string),
	JELLYFISH		            ("rules/fish/SimpleFish", R.string.hint_jellyfish_name, R.string.hint_jellyfish_string),
	XYWING			            ("rules/XYWing", R.string.hint_xywing_name, R.string.hint_xywing_string),
	XYZWING			            ("rules/XYZWing", R.string.hint_xyzwing_name, R.string.hint_xyzwing_string),
	UNIQUENESS_TEST_1	        ("rules/uniqueness/UniquenessTest1", R.string.hint_unique1_name, R.string.hint_unique1_string),
	UNIQUENESS_TEST_2_AND_5	    ("rules/uniqueness/UniquenessTest2and5", R.string.hint_unique2_name, R.string.hint_unique2_string),
	/**
	 * The hidden and naked forms of test 3 share the unique3 name and message but each has its own
	 * page.
	 */
	UNIQUENESS_TEST_3_HIDDEN	("rules/uniqueness/UniquenessTest3Hidden", R.string.hint_unique3_name, R.string.hint_unique3_string),
	UNIQUENESS_TEST_3_NAKED		("rules/uniqueness/UniquenessTest3Naked", R.string.hint_unique3_name, R.string.hint_unique3_string),
	UNIQUENESS_TEST_4	        ("rules/uniqueness/UniquenessTest4", R.string.hint_unique4_name, R.string.hint_unique4_string),
	BUG_1			            ("rules/uniqueness/BivalueUniversalGrave1", R.string.hint_bug1_name, R.string.hint_bug1_string),
	BUG_2			            ("rules/uniqueness/BivalueUniversalGrave2", R.string.hint_bug2_name, R.string.hint_bug2_string),
	BUG_3			            ("rules/uniqueness/BivalueUniversalGrave3", R.string.hint_bug3_name, R.string.hint_bug3_string),
	BUG_4			            ("rules/uniqueness/BivalueUniversalGrave4", R.string.hint_bug4_name, R.string.hint_bug4_string),
	FORCING_CHAIN	            ("rules/chaining/ForcingChain", R.string.hint_forcing_chain_name, R.string.hint_forcing_chain_string),
	/**
	 * This semicolon ends the constant list and must stay before the fields and methods.
	 */
	;

	/**
	 * Static, so one prefix is shared by every constant; a second initialize call replaces it for
	 * all of them.
	 */
	private static String baseLocation;

	public static void initialize(final String baseLocation) {
		HintResource.baseLocation = baseLocation;
	}

	/**
	 * Resolves any string resource id, not just this enum's, through the application context.
	 */
	public static String getString(int resId) {
		return SudokuApplication.getContext().getString(resId);
	}

    private String location;

    private int resIDName;
    private int resIDString;

    
	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances.
	 */
	HintResource(String location, int resIDName, int resIDString) {
        this.location = location;

        this.resIDName = resIDName;
        this.resIDString = resIDString;
    }

	/**
	 * Single-page form: with a base of "html/", NAKED_SINGLE gives "html/rules/NakedSingle.html".
	 */
	public String hint() {
		return baseLocation + location + ".html";
	}

	/**
	 * Picks one of three page variants per step: with a base of "html/", NAKED_PAIR and BIG_CLUE
	 * give "html/rules/NakedSubset_step2.html". HINT and any other value fall to _step3, and a
	 * null hintType throws NullPointerException at the switch.
	 */
	public String hint(HintType hintType) {
		String result;
		switch (hintType) {
		case SMALL_CLUE:
			result = baseLocation + location + "_step1.html";
			break;
		case BIG_CLUE:
			result = baseLocation + location + "_step2.html";
			break;
		case HINT:
		default:
			result = baseLocation + location + "_step3.html";
			break;
		}
		return result;
	}

	/**
	 * Looked up on every call, so the result follows the current locale of the context.
	 */
	public String getName() {
		return SudokuApplication.getContext().getString(resIDName);
	}

    /**
     * Overloads rather than overrides toString(), so plain toString() still returns the constant
     * name; the arguments fill the message resource's placeholders the way Context.getString(int,
     * Object...) formats them.
     */
    public String toString(Object... formatArgs) {
		return SudokuApplication.getContext().getString(resIDString, formatArgs);
	}
}
