package com.onegravity.sudoku.explainer;

import java.io.Serializable;

/**
 * This interface represents any rule/technique that is applied to a Sudoku.
 */
public interface Rule extends Serializable {

    double getDifficulty();

    int getNrOfSteps();

    String getName();

    String getHintHtml(HintType hintType);

}
