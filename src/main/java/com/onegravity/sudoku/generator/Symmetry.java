package com.onegravity.sudoku.generator;

// TEMP skeleton, to be written (issue 5)
public enum Symmetry {
	AntiDiagonal, BiDiagonal, Orthogonal, Rotational180, Rotational90, Full
}
