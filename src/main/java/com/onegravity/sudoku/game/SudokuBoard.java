/*
 * Renders one puzzle grid on an Android canvas and turns finger lifts into cell selections through
 * the StateManager. initialize() must be called first; it registers listeners on both the
 * StateManager and the grid, so that state events and grid changes trigger a redraw. onDraw paints
 * in layers: white ground, background fills (hint regions and cells, or digit and selection
 * shading), digits and notes, hint potentials, then the grid lines. Each layer covers the one
 * before it. Every drawing helper shares one Paint and sets what it needs before drawing.
 */
package com.onegravity.sudoku.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.onegravity.sudoku.Sudoku;
import com.onegravity.sudoku.explainer.Grid;
import com.onegravity.sudoku.explainer.Hint;
import com.onegravity.sudoku.explainer.HintType;
import com.onegravity.sudoku.game.state.CellCoordinates;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.HighlightDigitMode;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.game.state.SudokuValidateMode;
import com.onegravity.sudoku.solver.model.Cell;
import com.onegravity.sudoku.solver.model.ChangeListener;
import com.onegravity.sudoku.solver.model.SudokuGrid;

import java.util.BitSet;
import java.util.Map;

/**
 * The Sudoku grid view. It draws givens, entered values and pencil marks plus the highlights State
 * asks for (selected cell, selected digit, errors, completed digits, the shown hint) and turns taps
 * into cell selections. In the puzzle list it draws the thumbnails (GameMode.READ, no highlights,
 * no taps).
 */
public class SudokuBoard extends View {

	private static final int COLOR_GIVEN = Color.BLACK;
	private static final int COLOR_SET = Color.rgb(0x20, 0x50, 0xC0);
	private static final int COLOR_WRONG = Color.rgb(0xD0, 0x10, 0x10);
	private static final int COLOR_COMPLETED = Color.rgb(0x20, 0x90, 0x40);
	private static final int COLOR_NOTE = Color.DKGRAY;
	private static final int COLOR_SELECTED_CELL = Color.rgb(0xFF, 0xE0, 0x80);
	private static final int COLOR_DIGIT = Color.rgb(0xB0, 0xD8, 0xFF);
	private static final int COLOR_DIGIT_NOTE = Color.rgb(0xE0, 0xF0, 0xFF);
	private static final int COLOR_HINT_REGION = Color.rgb(0xD8, 0xF0, 0xD0);
	private static final int COLOR_HINT_CELL = Color.rgb(0xFF, 0xC0, 0x90);
	private static final int COLOR_HINT_POTENTIAL = Color.rgb(0x00, 0x90, 0x00);
	private static final int COLOR_HINT_POTENTIAL2 = Color.rgb(0xE0, 0x70, 0x00);

	/**
	 * Set only by initialize(); until then onDraw returns early and touches are refused.
	 */
	private StateManager stateManager;
	private State state;
	private SudokuGrid grid;

	/** validate mode of the last Check, shown until the grid changes (null: none) */
	private SudokuValidateMode wrongDigitsMode;

	/**
	 * Shared by every draw call; each helper sets style, color, size or typeface itself, because
	 * earlier calls leave them changed.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Most events only request a redraw; pause and resume change visibility instead, so the board
	 * is hidden while the game is paused.
	 */
	private final StateAdapter stateListener = new StateAdapter() {
		@Override
		public void onPauseGame(boolean updateUI) { updateVisibility(); }
		@Override
		public void onResumeGame() { updateVisibility(); }
		@Override
		public void onShowWrongDigits(SudokuValidateMode mode) {
			// Kept here rather than in State, and checked in onDraw alongside the permanent errors
			// highlight.
			wrongDigitsMode = mode;
			invalidate();
		}
		@Override
		public void onShowHint(Hint hint, HintType hintType) { invalidate(); }
		@Override
		public void onHintModeChanged(boolean isHintMode) { invalidate(); }
		@Override
		public void onDigitSelected(int digit) { invalidate(); }
		@Override
		public void onCellSelected(CellCoordinates cell) { invalidate(); }
		@Override
		public void onGameModeChanged(GameMode gameMode) { invalidate(); }
	};

	private final ChangeListener gridListener = new ChangeListener() {
		@Override
		public void onChange() {
			// Any edit clears the last Check result, so its red marks vanish once the player
			// changes the grid.
			wrongDigitsMode = null;
			// postInvalidate works from any thread, unlike invalidate.
			postInvalidate();
		}
	};

	public SudokuBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * May be called again (list rows are recycled): listeners move to the new StateManager and grid
	 * instead of piling up.
	 */
	public void initialize(StateManager stateManager, Sudoku sudoku) {
		// Re-registering only for a different StateManager avoids adding the same listener twice
		// to one manager.
		if (this.stateManager != stateManager) {
			if (this.stateManager != null) {
				this.stateManager.removeStateListener(stateListener);
			}
			this.stateManager = stateManager;
			state = stateManager.getState();
			stateManager.addStateListener(stateListener);
		}
		// The old grid's listener goes first, so a recycled board stops redrawing for a puzzle it
		// no longer shows.
		if (grid != null) {
			grid.removeChangeListener(gridListener);
		}
		grid = sudoku.getGrid();
		grid.addChangeListener(gridListener);
		// The Check result belonged to the previous grid.
		wrongDigitsMode = null;
		updateVisibility();
		invalidate();
	}

	private void updateVisibility() {
		setVisibility(state.isPausedGame() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified side takes the other side's size, so a 600 px width with an unspecified
		// height gives 600x600. If both are unspecified, both take the height spec's size. The
		// smaller side always wins, which keeps the view square.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) height = width;
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// Cells are square: a 720 px board gives 80 px cells.
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == null || state.getGameMode() == GameMode.READ || state.isPaused()) {
			return false;
		}
		// Selection happens only on lift. Returning true for every action keeps the later events
		// of the gesture, such as ACTION_UP, coming after ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Truncating division picks the column: x = 250 with 80 px cells gives column 3.
			int x = (int) (event.getX() / cellSize());
			int y = (int) (event.getY() / cellSize());
			if (x >= 0 && x < 9 && y >= 0 && y < 9) {
				// selected first: the input handlers' setCell() works on the selected cell
				Cell cell = grid.getCell(x, y);
				stateManager.onCellSelected(cell);
				stateManager.onCellTapped(cell);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (grid == null) return;
		float cs = cellSize();
		// In READ mode (thumbnails), hints, shading, error colors and completion colors are all
		// skipped.
		boolean interactive = state.getGameMode() != GameMode.READ;
		Hint hint = interactive && state.isHintMode() ? state.getHint() : null;
		// Falls back to SMALL_CLUE when State holds no hint type.
		HintType hintType = state.getHintType() != null ? state.getHintType() : HintType.SMALL_CLUE;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, 9 * cs, 9 * cs, paint);

		// backgrounds: the hint's regions and cells, else the selected cell and digit
		if (hint != null) {
			// Region cells are filled first, so the hint's own cells, filled afterwards, cover
			// them.
			Grid.Region[] regions = hint.getRegions(hintType);
			if (regions != null) {
				for (Grid.Region region : regions) {
					for (int i = 0; i < 9; i++) {
						fillCell(canvas, region.getCell(i), COLOR_HINT_REGION);
					}
				}
			}
			for (com.onegravity.sudoku.explainer.Cell cell : hint.getSelectedCells(hintType)) {
				fillCell(canvas, cell, COLOR_HINT_CELL);
			}
			// getCell may return null, and fillCell then draws nothing.
			fillCell(canvas, hint.getCell(hintType), COLOR_HINT_CELL);
		} else if (interactive) {
			int digit = state.getSelectedDigit();
			HighlightDigitMode highlight = state.getHighlightSelectedDigitMode();
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					Cell cell = grid.getCell(x, y);
					// Zero means no fill; none of the highlight colors is zero.
					int color = 0;
					// A cell holding the digit gets COLOR_DIGIT. An empty cell with that note gets
					// the same color under TOGETHER, the lighter note color under other modes, and
					// no shading under SEPARATE.
					if (digit >= 1 && digit <= 9 && highlight != HighlightDigitMode.DISABLED) {
						if (cell.getValue() == digit) {
							color = COLOR_DIGIT;
						} else if (cell.isEmpty() && cell.isNoteSet(digit) && highlight != HighlightDigitMode.SEPARATE) {
							color = highlight == HighlightDigitMode.TOGETHER ? COLOR_DIGIT : COLOR_DIGIT_NOTE;
						}
					}
					if (color != 0) fillRect(canvas, x, y, color);
				}
			}
			// Filled last, so the selected cell covers any digit shading.
			CellCoordinates selected = state.getSelectedCell();
			if (selected != null) fillRect(canvas, selected.getX(), selected.getY(), COLOR_SELECTED_CELL);
		}

		// values and pencil marks
		int[] counts = grid.getCounts();
		SudokuValidateMode errorsMode = state.getHighlightErrorsMode();
		paint.setTextAlign(Paint.Align.CENTER);
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				Cell cell = grid.getCell(x, y);
				int value = cell.getValue();
				if (!cell.isEmpty()) {
					int color = COLOR_SET;
					// The first match wins: given, then wrong (errors highlight or last Check),
					// then completed, then the entered color. Givens are never shown as wrong or
					// completed.
					if (cell.getType() == Cell.Type.GIVEN) {
						color = COLOR_GIVEN;
					} else if (interactive && (isWrong(cell, errorsMode) || isWrong(cell, wrongDigitsMode))) {
						color = COLOR_WRONG;
					} else if (interactive && state.highlightCompletedDigits() && counts[value - 1] == 9) {
						color = COLOR_COMPLETED;
					}
					paint.setTypeface(cell.getType() == Cell.Type.GIVEN ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
					drawDigit(canvas, value, (x + 0.5f) * cs, (y + 0.5f) * cs, cs * 0.7f, color);
				} else {
					paint.setTypeface(Typeface.DEFAULT);
					BitSet notes = cell.getNotes();
					for (int n = notes.nextSetBit(0); n >= 0; n = notes.nextSetBit(n + 1)) {
						// Note bit n stands for digit n + 1.
						drawNote(canvas, x, y, n + 1, COLOR_NOTE);
					}
				}
			}
		}

		// the hint's potentials (explainer candidates are bits 1-9)
		if (hint != null) {
			// Secondary potentials are drawn first, so where both maps mark a candidate, the
			// primary color ends up on top.
			drawPotentials(canvas, hint.getSecondarySelectedPotentials(hintType), COLOR_HINT_POTENTIAL2);
			drawPotentials(canvas, hint.getSelectedPotentials(hintType), COLOR_HINT_POTENTIAL);
		}

		// grid lines, thick around the blocks
		paint.setColor(Color.BLACK);
		for (int i = 0; i <= 9; i++) {
			// Block borders use cs / 16 with a 2 px floor, so 80 px cells get 5 px lines and 24 px
			// cells get 2 px; the other lines are 1 px.
			paint.setStrokeWidth(i % 3 == 0 ? Math.max(2f, cs / 16) : 1f);
			canvas.drawLine(i * cs, 0, i * cs, 9 * cs, paint);
			canvas.drawLine(0, i * cs, 9 * cs, i * cs, paint);
		}
	}

	private boolean isWrong(Cell cell, SudokuValidateMode mode) {
		// A null or DISABLED mode marks nothing, and givens are never marked.
		return mode != null && mode != SudokuValidateMode.DISABLED && cell.getType() != Cell.Type.GIVEN && !grid.isCellValid(cell, mode);
	}

	private void fillCell(Canvas canvas, com.onegravity.sudoku.explainer.Cell cell, int color) {
		if (cell != null) fillRect(canvas, cell.getX(), cell.getY(), color);
	}

	private void fillRect(Canvas canvas, int x, int y, int color) {
		float cs = cellSize();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(x * cs, y * cs, (x + 1) * cs, (y + 1) * cs, paint);
	}

	private void drawPotentials(Canvas canvas, Map<com.onegravity.sudoku.explainer.Cell, BitSet> potentials, int color) {
		if (potentials == null) return;
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		for (Map.Entry<com.onegravity.sudoku.explainer.Cell, BitSet> entry : potentials.entrySet()) {
			BitSet values = entry.getValue();
			// Starts at bit 1 and stops at the first bit above 9, so bit 0 and higher bits are
			// never drawn.
			for (int v = values.nextSetBit(1); v >= 1 && v <= 9; v = values.nextSetBit(v + 1)) {
				drawNote(canvas, entry.getKey().getX(), entry.getKey().getY(), v, color);
			}
		}
	}

	/** a pencil mark sits in its digit's place of a 3x3 grid inside the cell */
	private void drawNote(Canvas canvas, int x, int y, int digit, int color) {
		float cs = cellSize();
		// Digit 5 gives column 1 and row 1, the cell's center; digit 1 sits top left and digit 9
		// bottom right, each at the center of its ninth.
		float px = (x + ((digit - 1) % 3 + 0.5f) / 3) * cs;
		float py = (y + ((digit - 1) / 3 + 0.5f) / 3) * cs;
		drawDigit(canvas, digit, px, py, cs * 0.3f, color);
	}

	private void drawDigit(Canvas canvas, int digit, float centerX, float centerY, float textSize, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(textSize);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// far enough that the glyph is centered on centerY.
		canvas.drawText(Integer.toString(digit), centerX, centerY - (paint.ascent() + paint.descent()) / 2, paint);
	}

}
