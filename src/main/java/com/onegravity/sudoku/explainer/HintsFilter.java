package com.onegravity.sudoku.explainer;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class HintsFilter {

    // cells we already suggested to set; further hints for these cells are filtered out
    private Set<Cell> cells2Set = new HashSet<>();

    // pencil marks we already suggested to remove; an indirect hint is eligible
    // if it removes at least one pencil mark that was not suggested before
    private Map<ImmutableCell, BitSet> pencilMarks2Remove = new TreeMap<>();

    void reset() {
        cells2Set.clear();
        pencilMarks2Remove.clear();
    }

    /**
     * Stateful: accepting a hint records its cells or pencil marks, so the same content is
     * rejected later. Results depend on call order.
     */
    boolean isEligible(Hint hint) {
        boolean isEligible;
        if (hint instanceof DirectHint) {
            isEligible = isEligibleCell(hint);
        } else if (hint instanceof WarningHint) {
            // Warnings always pass and record nothing.
            isEligible = true;
        } else if (hint instanceof IndirectHint) {
            Map<Cell, BitSet> removeable = ((IndirectHint) hint).getRemovablePotentials();
            // check if there is any pencil mark that was not suggested to be removed
            isEligible = false;
            if (removeable != null) {
                for (Cell cell : removeable.keySet()) {
                    // The TreeMap finds keys through ImmutableCell.compareTo, not equals.
                    ImmutableCell c = new ImmutableCell(cell);
                    BitSet newPMs = removeable.get(cell);
                    BitSet oldPMs = pencilMarks2Remove.get(c);
                    if (oldPMs == null) {
                        oldPMs = new BitSet();
                    }
                    int size = oldPMs.cardinality();
                    // Mutates a stored set in place. For old {1,4} and new {4,7}, cardinality goes
                    // from 2 to 3, so the hint is eligible.
                    oldPMs.or(newPMs);
                    // if we have a new pencil mark to remove, we have an eligible hint
                    if (oldPMs.cardinality() > size) {
                        isEligible = true;
                        // Needed for a newly created set; an existing one was already updated by
                        // or().
                        pencilMarks2Remove.put(c, oldPMs);
                    }
                }
            }
            // The loop never breaks, so every new mark of an accepted hint is recorded.
            if (!isEligible)
            {
                // otherwise fall back to the cell check
                isEligible = isEligibleCell(hint);
            }
        } else {
            isEligible = false;
        }
        return isEligible;
    }

    private boolean isEligibleCell(Hint hint) {
        Cell cell = hint.getCell();
        if (cell == null) return false;
        // The first hint for a cell wins and records it; later hints for that cell fail.
        if (cells2Set.contains(cell)) return false;
        cells2Set.add(cell);
        return true;
    }

}
