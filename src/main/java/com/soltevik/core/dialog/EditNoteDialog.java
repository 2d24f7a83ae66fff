/*
 * Edits the free-text note of one sudoku. newInstance copies the current note into the arguments,
 * createContentView shows it in a text field, and the OK button sends an EditNoteEvent with the
 * request code, the sudoku id and the field's text. Unlike the folder name dialogs, the text is
 * not trimmed.
 */
package com.soltevik.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.data.SudokuStore;
import com.soltevik.core.event.EditNoteEvent;
import com.soltevik.core.model.Sudoku;

import org.greenrobot.eventbus.EventBus;

public final class EditNoteDialog extends ConfirmDialogBase
{

    private TextView noteField;

    public static EditNoteDialog newInstance( long requestCode, SudokuStore sudokus, long sudokuId )
    {
        EditNoteDialog dialog = new EditNoteDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        Sudoku sudoku = sudokus.getSudoku(sudokuId);
        // If the store returns no sudoku, the "note" key is left out, and the field later receives
        // null from getString.
        if ( sudoku != null )
        {
            bundle.putString("note", sudoku.getNote());
        }
        bundle.putLong("sudokuId", sudokuId);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_title_edit_note;
    }

    @Override
    protected final int getPositiveRes()
    {
        return android.R.string.ok;
    }

    @Override
    protected final int getNegativeRes()
    {
        return android.R.string.cancel;
    }

    @Override
    protected final View createContentView( LayoutInflater layoutInflater )
    {
        View view = layoutInflater.inflate(R.layout.sudoku_manage_edit_note, null, false);
        if ( view != null )
        {
            // The field is kept so that onConfirm can read it after the user presses OK.
            noteField = (TextView)view.findViewById(R.id.text_edit_note);
            String note = getArguments().getString("note");
            noteField.setText(note);
        }
        return view;
    }

    @Override
    protected final void onConfirm()
    {
        long sudokuId = getArguments().getLong("sudokuId");
        // The text goes out exactly as typed, including surrounding spaces and empty text.
        String note = noteField.getText().toString();
        long dialogId = getRequestCode();
        EventBus.getDefault().d(new EditNoteEvent(dialogId, sudokuId, note));
    }

}
