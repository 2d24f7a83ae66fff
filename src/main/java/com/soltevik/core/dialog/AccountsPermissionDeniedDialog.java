/*
 * Shows a permission-denied alert under the fixed request code 124 and reports the user's answer
 * as a PermissionDeniedEvent. The deny button and a cancel both post Choice.CANCEL, and the retry
 * button posts Choice.RETRY. A receiver therefore only has to tell those two choices apart.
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

public final class AccountsPermissionDeniedDialog extends BaseDialogFragment
{

    public static AccountsPermissionDeniedDialog newInstance()
    {
        AccountsPermissionDeniedDialog permissionDeniedDialog = new AccountsPermissionDeniedDialog();
        // 124 goes to createArguments. The message resource is stored next to it under "msgId", so
        // createDialog reads the message from the arguments rather than from a field.
        Bundle bundle = permissionDeniedDialog.createArguments(124L);
        bundle.putInt("msgId", R.string.permission_denied_accounts);
        permissionDeniedDialog.a(false);
        return permissionDeniedDialog;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface )
    {
        // CANCEL is posted first, and the rest of the cancel handling is then left to
        // handleCancel.
        long dialogId = getRequestCode();
        PermissionDeniedEvent.post(dialogId, Choice.CANCEL);
        handleCancel(dialogInterface);
    }

    @Override
    protected final Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        int msgId = getArguments().getInt("msgId");
        // The positive button has the deny label but reports CANCEL, the same choice as
        // cancelling. Only the negative retry button yields RETRY.
        return (new AlertDialog.Builder(context)).setTitle(R.string.permission_denied).setMessage(msgId).setPositiveButton(R.string.permission_deny, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick( DialogInterface dialogInterface, int i )
            {
                long dialogId = getRequestCode();
                PermissionDeniedEvent.post(dialogId, Choice.CANCEL);
            }

        }).setNegativeButton(R.string.permission_retry, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick( DialogInterface dialogInterface, int i )
            {
                long dialogId = getRequestCode();
                PermissionDeniedEvent.post(dialogId, Choice.RETRY);
            }

        }).create();
    }

}
