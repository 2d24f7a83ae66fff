/*
 * Asks for a new folder name in an editable field. On the create button it sends a
 * CreateFolderEvent with the caller's request code and the trimmed name. It uses the same layout
 * and field id as the rename dialog, but leaves the field unfilled.
 */
package com.soltevik.core.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.event.CreateFolderEvent;

import org.greenrobot.eventbus.EventBus;

public final class CreateFolderDialog extends ConfirmDialogBase
{

    /**
     * Set in createContentView and read by onConfirm, so it is only valid once the dialog has been
     * built.
     */
    private TextView nameField;

    public static CreateFolderDialog newInstance( long requestCode )
    {
        CreateFolderDialog dialog = new CreateFolderDialog();
        dialog.createArguments(requestCode);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_title_create_folder;
    }

    @Override
    protected final View createContentView( LayoutInflater layoutInflater )
    {
        View view = layoutInflater.inflate(R.layout.sudoku_manage_folder_edit, null, false);
        nameField = (TextView)view.findViewById(R.id.text_rename_create_folder);
        return view;
    }

    @Override
    protected final int getPositiveRes()
    {
        return R.string.button_create;
    }

    @Override
    protected final int getNegativeRes()
    {
        return android.R.string.cancel;
    }

    @Override
    protected final void onConfirm()
    {
        // Whitespace is trimmed, so "  Easy  " goes out as "Easy", and a blank entry goes out as
        // an empty string.
        String text = nameField.getText().toString().trim();
        long requestCode = getRequestCode();
        EventBus.getDefault().d(new CreateFolderEvent(requestCode, text));
    }

}
