/*
 * Confirms deleting one sudoku using a fixed message resource. On the delete button it sends a
 * DeleteSudokuEvent with the request code and the sudoku id stored in the arguments. The "no"
 * button goes through the base class's negative path.
 */
package com.soltevik.core.dialog;

import android.os.Bundle;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.event.DeleteSudokuEvent;

import org.greenrobot.eventbus.EventBus;

public final class DeleteSudokuDialog extends ConfirmDialogBase
{

    public static DeleteSudokuDialog newInstance( long requestCode, long sudokuId )
    {
        DeleteSudokuDialog dialog = new DeleteSudokuDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        bundle.putLong("sudokuId", sudokuId);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_title_delete_sudoku;
    }

    @Override
    protected final int getMessageRes()
    {
        return R.string.dialog_confirm_delete_sudoku;
    }

    @Override
    protected final int getPositiveRes()
    {
        return R.string.button_delete;
    }

    @Override
    protected final int getNegativeRes()
    {
        return android.R.string.no;
    }

    @Override
    protected final void onConfirm()
    {
        // The id is read from the fragment arguments rather than a field, so it is still available
        // after the fragment is recreated.
        long sudokuId = getArguments().getLong("sudokuId");
        long dialogId = getRequestCode();
        EventBus.getDefault().d(new DeleteSudokuEvent(dialogId, sudokuId));
    }

}
