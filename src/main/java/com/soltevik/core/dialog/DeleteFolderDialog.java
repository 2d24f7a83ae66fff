/*
 * Confirms deleting a folder. On the delete button it sends a DeleteFolderEvent with the request
 * code, the folder id and the folder name. The name is looked up once in newInstance and kept in
 * the arguments, so the message and the event both use that snapshot even if the folder changes
 * later.
 */
package com.soltevik.core.dialog;

import android.os.Bundle;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.data.Folder;
import com.soltevik.core.data.SudokuStore;
import com.soltevik.core.event.DeleteFolderEvent;

import org.greenrobot.eventbus.EventBus;

public final class DeleteFolderDialog extends ConfirmDialogBase
{

    public static DeleteFolderDialog newInstance( long requestCode, SudokuStore folders, long folderId )
    {
        DeleteFolderDialog dialog = new DeleteFolderDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        Folder folder = folders.getFolder(folderId);
        // A folder id that the store does not return gives a null name. getMessage turns a null
        // name into the nameless message variant.
        String name = folder == null ? null : folder.getName();
        bundle.putLong("folderId", folderId);
        bundle.putString("folderName", name);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_title_delete_folder;
    }

    @Override
    protected final String getMessage()
    {
        Bundle bundle = getArguments();
        String folderName = bundle.getString("folderName");
        // This always returns a non-null string, so it becomes the dialog message. A name such as
        // "Work" is formatted into the confirm text.
        String message = folderName == null ? getString(R.string.dialog_confirm_delete_folder_empty) : getString(R.string.dialog_confirm_delete_folder, new Object[] {
            folderName
        });
        return message;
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
        Bundle bundle = getArguments();
        long folderId = bundle.getLong("folderId");
        String folderName = bundle.getString("folderName");
        long dialogId = getRequestCode();
        EventBus.getDefault().d(new DeleteFolderEvent(dialogId, folderId, folderName));
    }
}
