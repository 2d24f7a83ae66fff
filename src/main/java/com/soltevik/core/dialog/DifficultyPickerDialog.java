/*
 * Lists eight difficulty levels. When one is tapped, the row index is mapped to a
 * Sudoku.Difficulty, and a PickDifficultyEvent is sent with the request code and the parent folder
 * id from the arguments; then a() is called. The cancel button has no listener and sends nothing.
 * This dialog builds an item list directly on BaseDialogFragment instead of using the confirm
 * hooks.
 */
package com.soltevik.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.event.PickDifficultyEvent;
import com.soltevik.core.model.Sudoku;
import com.soltevik.core.ui.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public final class DifficultyPickerDialog extends BaseDialogFragment
{

    public static DifficultyPickerDialog newInstance( long requestCode, long parentFolderId )
    {
        DifficultyPickerDialog dialog = new DifficultyPickerDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        bundle.putLong("folderId", parentFolderId);
        dialog.a(true);
        return dialog;
    }

    @Override
    protected final Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        // The order here must match the switch in onClick: row 0 is very easy and row 7 is
        // nightmare. Inserting or reordering a name means changing both places.
        CharSequence difficultyNames[] = (new CharSequence[] {
            getString(R.string.sudoku_difficulty_veryeasy), getString(R.string.sudoku_difficulty_easy),
            getString(R.string.sudoku_difficulty_moderate), getString(R.string.sudoku_difficulty_advanced),
            getString(R.string.sudoku_difficulty_hard), getString(R.string.sudoku_difficulty_veryhard),
            getString(R.string.sudoku_difficulty_fiendish), getString(R.string.sudoku_difficulty_nightmare)
        });
        return (new AlertDialog.Builder(context)).setTitle(R.string.dialog_title_pick_difficulty).setItems(difficultyNames, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick( DialogInterface dialog, int which )
            {
                // UNKNOWN is kept only when which falls outside 0 to 7, and the event is still
                // sent in that case. For example, tapping the fourth row gives which 3 and
                // therefore ADVANCED.
                Sudoku.Difficulty difficulty = Sudoku.Difficulty.UNKNOWN;
                switch ( which )
                {
                case 0:
                    difficulty = Sudoku.Difficulty.VERY_EASY;
                    break;

                case 1:
                    difficulty = Sudoku.Difficulty.EASY;
                    break;

                case 2:
                    difficulty = Sudoku.Difficulty.MODERATE;
                    break;

                case 3:
                    difficulty = Sudoku.Difficulty.ADVANCED;
                    break;

                case 4:
                    difficulty = Sudoku.Difficulty.HARD;
                    break;

                case 5:
                    difficulty = Sudoku.Difficulty.VERY_HARD;
                    break;

                case 6:
                    difficulty = Sudoku.Difficulty.FIENDISH;
                    break;

                case 7:
                    difficulty = Sudoku.Difficulty.NIGHTMARE;
                    break;

                default:
                    break;
                }
                // The folder id is the one passed to newInstance and travels unchanged in the
                // event.
                long folderId = DifficultyPickerDialog.this.getArguments().getLong("folderId");
                long dialogId = DifficultyPickerDialog.this.getRequestCode();
                EventBus.getDefault().d(new PickDifficultyEvent(dialogId, folderId, difficulty));
                DifficultyPickerDialog.this.a();
            }

        }).setNegativeButton(android.R.string.cancel, null).create();
    }
}
