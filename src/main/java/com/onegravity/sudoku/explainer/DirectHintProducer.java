package com.onegravity.sudoku.explainer;

/**
 * This HintProducer will determine the digit/value of the cell (e.g. NakedSingle).
 */
public interface DirectHintProducer extends HintProducer {

}
