/*
 * Keeps one static, process-wide flag for RC notation, false until setRCNotation changes it.
 */
package com.onegravity.sudoku.explainer.util;

public class Settings {

    private static boolean isRCNotation = false;

    public static void setRCNotation(boolean RC) {
        isRCNotation = RC;
    }

    public static boolean isRCNotation() {
        return isRCNotation;
    }
}
