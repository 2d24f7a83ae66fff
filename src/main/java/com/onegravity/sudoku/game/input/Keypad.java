/*
 * Builds the game keypad from a layout and turns its clicks and hardware key presses into
 * ButtonType events sent to every registered KeypadListener. Each button gets an integer tag and
 * one shared click listener. Tags 1 to 9 mark digits, and all other buttons are told apart by view
 * id. Digit and toggle buttons flip their checked state before listeners are told, while plain
 * action buttons just send an event. The class also listens to the StateManager: it hides the
 * keypad while hint mode is on and maps key presses onto the same events. Buttons missing from the
 * layout are replaced by fallback instances, so lookups never return null.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.game.state.State;
import com.onegravity.sudoku.game.state.StateAdapter;
import com.onegravity.sudoku.game.state.StateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class represents the keypad view and takes care of its display mode:
 * - hidden/displayed
 * - hint mode
 */
public class Keypad extends StateAdapter {

    // digit buttons
    private Map<Integer, DigitButton> digitButtons;

    /**
     * Action buttons with tags 101 to 107. These tags sit outside 1 to 9, so the click listener
     * routes them by view id.
     */
    private KeypadImageButton hintButton;
    private KeypadImageButton checkButton;
    private KeypadImageButton undoButton;
    private KeypadImageButton redoButton;
    private KeypadImageButton saveButton;
    private KeypadImageButton cancelButton;
    /**
     * Toggle buttons: erase has tag 0, pencil 100 and pause 105. Their checked state flips on each
     * click.
     */
    private KeypadToggleImageButton eraseButton;
    private KeypadToggleImageButton pencilButton;
    private KeypadToggleImageButton pauseButton;

    // the keypad view, hidden in hint mode
    View keypadView;

    // fallbacks for buttons missing in the layout
    private DigitButton defButton;
    /**
     * Also returned by getButton and getToggleButton for a type that has no button of its own, so
     * callers always get a usable object.
     */
    private KeypadToggleImageButton defImageButton;

    // to notify listeners of input
    private Vector<KeypadListener> keypadListener;

    /**
     * Decides by tag first, then by view id: digits, then the three toggles, then the six action
     * buttons. Any other id sends no event.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeypadListener.ButtonType buttonType = null;
            // Every button set up by this class carries an Integer tag, so this cast holds for
            // them.
            int buttonValue = (Integer) v.getTag();
            int buttonID = v.getId();
            if (buttonValue >= 1 && buttonValue <= 9) {
                // digit buttons
                DigitButton button = (DigitButton) v;
                // The new checked state is set before listeners run, so they see it; a listener
                // may still change it, as the mixed handler does.
                button.setChecked(!button.isChecked());
                for (KeypadListener l : keypadListener) {
                    l.onButtonSelected(KeypadListener.ButtonType.DIGIT, button);
                }
            } else {
                // Toggle ids are checked first so that their buttons take the branch that flips
                // the checked state.
                if (buttonID == R.id.button_erase) {
                    buttonType = KeypadListener.ButtonType.ERASE;
                } else if (buttonID == R.id.button_pencil) {
                    buttonType = KeypadListener.ButtonType.PENCIL;
                } else if (buttonID == R.id.button_pause) {
                    buttonType = KeypadListener.ButtonType.PAUSE;
                }
                if (buttonType != null) {
                    // Erase, Pencil, Pause buttons
                    KeypadToggleImageButton button = (KeypadToggleImageButton) v;
                    // Flipped here, so a listener reading isChecked sees the state after the
                    // click.
                    button.setChecked(!button.isChecked());
                    for (KeypadListener l : keypadListener) {
                        l.onButtonSelected(buttonType, button);
                    }
                } else {
                    if (buttonID == R.id.button_check) {
                        buttonType = KeypadListener.ButtonType.CHECK;
                    } else if (buttonID == R.id.button_hint) {
                        buttonType = KeypadListener.ButtonType.HINT;
                    } else if (buttonID == R.id.button_undo) {
                        buttonType = KeypadListener.ButtonType.UNDO;
                    } else if (buttonID == R.id.button_redo) {
                        buttonType = KeypadListener.ButtonType.REDO;
                    } else if (buttonID == R.id.button_save) {
                        buttonType = KeypadListener.ButtonType.SAVE;
                    } else if (buttonID == R.id.button_cancel) {
                        buttonType = KeypadListener.ButtonType.CANCEL;
                    }
                    // An id that matches none of the known buttons falls through silently.
                    if (buttonType != null) {
                        // all other buttons
                        KeypadImageButton button = (KeypadImageButton) v;
                        for (KeypadListener l : keypadListener) {
                            l.onButtonSelected(buttonType, button);
                        }
                    }
                }
            }
        }
    };

    public Keypad(Activity activity, ViewGroup keypadView, StateManager stateManager) {
        this.keypadView = keypadView;
        keypadListener = new Vector<>();

        // The fallbacks must exist before the init calls below, which use them for buttons missing
        // from the layout.
        defButton = new DigitButton(activity);
        defImageButton = new KeypadToggleImageButton(activity);

        digitButtons = new HashMap<>();
        initDigitButton(activity, keypadView, 1, R.id.button_1, digitButtons);
        initDigitButton(activity, keypadView, 2, R.id.button_2, digitButtons);
        initDigitButton(activity, keypadView, 3, R.id.button_3, digitButtons);
        initDigitButton(activity, keypadView, 4, R.id.button_4, digitButtons);
        initDigitButton(activity, keypadView, 5, R.id.button_5, digitButtons);
        initDigitButton(activity, keypadView, 6, R.id.button_6, digitButtons);
        initDigitButton(activity, keypadView, 7, R.id.button_7, digitButtons);
        initDigitButton(activity, keypadView, 8, R.id.button_8, digitButtons);
        initDigitButton(activity, keypadView, 9, R.id.button_9, digitButtons);

        // hint, check, redo, undo, save, cancel buttons
        hintButton = (KeypadImageButton) initButton(activity, keypadView, 102, R.id.button_hint);
        checkButton = (KeypadImageButton) initButton(activity, keypadView, 101, R.id.button_check);
        redoButton = (KeypadImageButton) initButton(activity, keypadView, 104, R.id.button_redo);
        undoButton = (KeypadImageButton) initButton(activity, keypadView, 103, R.id.button_undo);
        saveButton = (KeypadImageButton) initButton(activity, keypadView, 106, R.id.button_save);
        cancelButton = (KeypadImageButton) initButton(activity, keypadView, 107, R.id.button_cancel);

        // erase, pencil, pause buttons
        eraseButton = (KeypadToggleImageButton) initButton(activity, keypadView, 0, R.id.button_erase);
        pencilButton = (KeypadToggleImageButton) initButton(activity, keypadView, 100, R.id.button_pencil);
        pauseButton = (KeypadToggleImageButton) initButton(activity, keypadView, 105, R.id.button_pause);

        // Registers for hint-mode and key-press events, handled by onHintModeChanged and
        // onKeyPressed.
        stateManager.addStateListener(this);

        // initialize visibility according to hint mode
        State state = stateManager.getState();
        // Sets visibility from the current hint mode so the keypad starts in the right state
        // without waiting for a change event.
        keypadView.setVisibility(state.isHintMode() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A missing button is replaced by the one shared defButton. The tag doubles as the map key, so
     * getDigitButtons().get(5) returns the button tagged 5.
     */
    private void initDigitButton(Activity activity, ViewGroup viewGroup, int tag, int buttonID, Map<Integer, DigitButton> digitButtons) {
        DigitButton button = (DigitButton) viewGroup.findViewById(buttonID);
        button = button != null ? button : defButton;
        button.setTag(tag);
        button.setOnClickListener(onClickListener);
        digitButtons.put(tag, button);
        activity.registerForContextMenu(button);
    }

    /**
     * Returns a plain ImageButton; callers cast it to the type they expect, and the fallback is a
     * KeypadToggleImageButton.
     */
    private ImageButton initButton(Activity activity, ViewGroup viewGroup, int tag, int buttonID) {
        ImageButton button = (ImageButton) viewGroup.findViewById(buttonID);
        button = button != null ? button : defImageButton;
        button.setTag(tag);
        button.setOnClickListener(onClickListener);
        activity.registerForContextMenu(button);
        return button;
    }

    public Map<Integer, DigitButton> getDigitButtons() {
        return digitButtons;
    }

    /**
     * Types without an action button here, such as DIGIT or ERASE, get the fallback button instead
     * of null.
     */
    public KeypadImageButton getButton(KeypadListener.ButtonType buttonType) {
        KeypadImageButton button;
        switch (buttonType) {
            case CHECK:
                button = checkButton;
                break;
            case HINT:
                button = hintButton;
                break;
            case UNDO:
                button = undoButton;
                break;
            case REDO:
                button = redoButton;
                break;
            case SAVE:
                button = saveButton;
                break;
            case CANCEL:
                button = cancelButton;
                break;
            default:
                button = defImageButton;
        }
        return button;
    }

    /**
     * Types other than ERASE, PENCIL and PAUSE get the fallback button instead of null.
     */
    public KeypadToggleImageButton getToggleButton(KeypadListener.ButtonType buttonType) {
        KeypadToggleImageButton button;
        switch (buttonType) {
            case ERASE:
                button = eraseButton;
                break;
            case PENCIL:
                button = pencilButton;
                break;
            case PAUSE:
                button = pauseButton;
                break;
            default:
                button = defImageButton;
        }
        return button;
    }

    /**
     * Parses the tag's text, so the button must carry a tag: a digit button tagged 7 gives 7, and
     * erase gives 0.
     */
    public int getButtonValue(Button button) {
        return Integer.parseInt(button.getTag().toString());
    }

    /**
     * Listeners are kept in order of registration and notified in that order; adding the same one
     * twice makes it receive each event twice.
     */
    public void addKeypadListener(KeypadListener l) {
        keypadListener.add(l);
    }

    public void removeKeypadListener(KeypadListener l) {
        keypadListener.remove(l);
    }

    /**
     * INVISIBLE keeps the keypad's space in the layout, so the screen layout does not shift when
     * hint mode toggles.
     */
    @Override
    public void onHintModeChanged(boolean hintMode) {
        keypadView.setVisibility(hintMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * DEL and 0 map to erase, 1 to 9 to the digit buttons, and SPACE to pause. These paths mark
     * the button selected rather than flipping its checked state as a click does.
     */
    @Override
    public void onKeyPressed(int keyCode) {
        DigitButton digitButton;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_0:
                eraseButton.setSelected(true);
                for (KeypadListener l : keypadListener) {
                    l.onButtonSelected(KeypadListener.ButtonType.ERASE, eraseButton);
                }
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Android's digit key codes are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7,
                // the map key of button 7.
                int digit = keyCode - KeyEvent.KEYCODE_0;
                digitButton = digitButtons.get(digit);
                digitButton.setSelected(true);
                for (KeypadListener l : keypadListener) {
                    l.onButtonSelected(KeypadListener.ButtonType.DIGIT, digitButton);
                }
                break;
            case KeyEvent.KEYCODE_SPACE:
                pauseButton.setSelected(true);
                for (KeypadListener l : keypadListener) {
                    l.onButtonSelected(KeypadListener.ButtonType.PAUSE, pauseButton);
                }
                break;
            default:
                break;
        }
    }

}
