/*
 * Lets the user rename a folder. newInstance looks up the current name, createContentView
 * pre-fills the edit field with it, and the rename button sends a RenameFolderEvent with the
 * request code, the folder id and the trimmed text. It shares its layout and field id with the
 * create-folder dialog.
 */
package com.soltevik.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.data.Folder;
import com.soltevik.core.data.SudokuStore;
import com.soltevik.core.event.RenameFolderEvent;

import org.greenrobot.eventbus.EventBus;

public final class RenameFolderDialog extends ConfirmDialogBase
{

    private TextView nameField;

    public static RenameFolderDialog newInstance( long requestCode, SudokuStore folders, long folderId )
    {
        RenameFolderDialog dialog = new RenameFolderDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        Folder folder = folders.getFolder(folderId);
        // If the store returns no folder, a null name is stored. The field is then left as the
        // layout gives it, because setText is skipped for null.
        String name = folder == null ? null : folder.getName();
        bundle.putLong("folderId", folderId);
        bundle.putString("folderName", name);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_title_rename_folder;
    }

    @Override
    protected final int getPositiveRes()
    {
        return R.string.button_rename;
    }

    @Override
    protected final int getNegativeRes()
    {
        return android.R.string.cancel;
    }

    @Override
    protected final View createContentView( LayoutInflater layoutInflater )
    {
        View view = layoutInflater.inflate(R.layout.sudoku_manage_folder_edit, null, false);
        nameField = (TextView)view.findViewById(R.id.text_rename_create_folder);
        String name = getArguments().getString("folderName");
        if ( name != null )
        {
            nameField.setText(name);
        }
        return view;
    }

    @Override
    protected final void onConfirm()
    {
        // The text is trimmed as in the create dialog, so " Work " becomes "Work". It is not
        // compared with the old name before sending.
        String text = nameField.getText().toString().trim();
        long folderId = getArguments().getLong("folderId");
        long dialogId = getRequestCode();
        EventBus.getDefault().d(new RenameFolderEvent(dialogId, folderId, text));
    }

}
