package com.onegravity.sudoku.explainer;

/**
 * Tag interface for Indirect Hint Producers.
 */
public interface IndirectHintProducer extends HintProducer {

}
