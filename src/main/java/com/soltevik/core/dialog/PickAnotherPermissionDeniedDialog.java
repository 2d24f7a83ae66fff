/*
 * Shows a permission-denied alert under the fixed request code 123 with the
 * permission_denied_pick_another message, and reports the answer as a PermissionDeniedEvent. The
 * OK button and a cancel both post Choice.CANCEL, and the neutral settings button posts
 * Choice.SETTINGS. Unlike the accounts dialog with request code 124, there is no retry choice.
 */
package com.soltevik.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku10k.R;
import com.soltevik.core.event.PermissionDeniedEvent;
import com.soltevik.core.event.PermissionDeniedEvent.Choice;
import com.soltevik.core.ui.BaseDialogFragment;

public final class PickAnotherPermissionDeniedDialog extends BaseDialogFragment
{

    public static PickAnotherPermissionDeniedDialog newInstance()
    {
        PickAnotherPermissionDeniedDialog permissionDeniedDialog = new PickAnotherPermissionDeniedDialog();
        // The message resource is stored under "msgId", so createDialog reads it from the
        // arguments.
        Bundle bundle = permissionDeniedDialog.createArguments(123L);
        bundle.putInt("msgId", R.string.permission_denied_pick_another);
        permissionDeniedDialog.a(false);
        return permissionDeniedDialog;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface )
    {
        // CANCEL is posted before handleCancel runs, in the same order as the accounts dialog.
        long dialogId = getRequestCode();
        PermissionDeniedEvent.post(dialogId, Choice.CANCEL);
        handleCancel( dialogInterface );
    }

    @Override
    protected final Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        int msgId = getArguments().getInt("msgId");
        return (new AlertDialog.Builder(context)).setTitle(R.string.permission_denied).setMessage(msgId)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick( DialogInterface dialogInterface, int i )
                {
                    long dialogId = getRequestCode();
                    PermissionDeniedEvent.post(dialogId, Choice.CANCEL);
                }


            }).setNeutralButton(R.string.option_menu_settings, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick( DialogInterface dialogInterface, int i )
                {
                    // SETTINGS is the only choice in this dialog that differs from a plain cancel.
                    long dialogId = getRequestCode();
                    PermissionDeniedEvent.post(dialogId, Choice.SETTINGS);
                }

            }).create();
    }

}
