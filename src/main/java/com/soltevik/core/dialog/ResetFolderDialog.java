/*
 * Confirms resetting a folder. On the reset button it sends a ResetFolderEvent with the request
 * code and the folder id. The message is built from the folder name captured in newInstance: it
 * shows the name when the store had the folder and a fallback text when it did not.
 */
package com.soltevik.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.data.Folder;
import com.soltevik.core.data.SudokuStore;
import com.soltevik.core.event.ResetFolderEvent;

import org.greenrobot.eventbus.EventBus;

public final class ResetFolderDialog extends ConfirmDialogBase
{

    /**
     * Filled in by createDialog and returned by getMessage. It holds no value until createDialog
     * has run.
     */
    private String message;

    public static ResetFolderDialog newInstance( long requestCode, SudokuStore folders, long folderId )
    {
        ResetFolderDialog dialog = new ResetFolderDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        Folder folder = folders.getFolder(folderId);
        String name = folder == null ? null : folder.getName();
        bundle.putLong("folderId", folderId);
        bundle.putString("folderName", name);
        dialog.a(false);
        return dialog;
    }

    @Override
    protected final int getTitleRes()
    {
        return R.string.dialog_reset_folder_title;
    }

    @Override
    protected final Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        // The message must be set before super.createDialog, because the base class calls
        // getMessage while it assembles the builder. If it were set afterwards, the dialog would
        // be built with a null message.
        String folderName = getArguments().getString("folderName");
        if ( folderName != null )
        {
            message = getString(R.string.dialog_reset_folder_message, new Object[] {
                folderName
            });
        } else
        {
            message = getString(R.string.dialog_reset_folder_progress_message);
        }
        return super.createDialog( context, savedInstanceState );
    }

    @Override
    protected final String getMessage()
    {
        return message;
    }

    @Override
    protected final int getPositiveRes()
    {
        return R.string.button_reset;
    }

    @Override
    protected final int getNegativeRes()
    {
        return android.R.string.no;
    }

    @Override
    protected final void onConfirm()
    {
        long folderId = getArguments().getLong("folderId");
        long dialogId = getRequestCode();
        EventBus.getDefault().d(new ResetFolderEvent(dialogId, folderId));
    }

}
