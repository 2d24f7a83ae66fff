/*
 * Builds a confirmation AlertDialog from hooks that a subclass overrides: a title, an optional
 * message given as a resource or a string, an optional custom view, and positive and negative
 * button labels. A hook that returns -1, or null for the string and the view, leaves that part
 * out. The positive button calls onConfirm, and the negative button calls onNegativeDismissed and
 * then a(). Subclasses only override hooks and let createDialog assemble them in a fixed order.
 */
package com.soltevik.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.soltevik.core.ui.BaseDialogFragment;

public abstract class ConfirmDialogBase extends BaseDialogFragment
{

    protected abstract int getTitleRes();

    /**
     * -1 is the sentinel that createDialog tests for "no message resource". The same sentinel is
     * used for the negative and positive button labels.
     */
    protected int getMessageRes()
    {
        return -1;
    }

    protected String getMessage()
    {
        return null;
    }

    protected View createContentView( LayoutInflater layoutInflater )
    {
        return null;
    }

    protected abstract int getPositiveRes();

    protected int getNegativeRes()
    {
        return -1;
    }

    protected void onConfirm()
    {
    }

    protected static void onNegativeDismissed()
    {
    }

    @Override
    protected Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        // The inflater comes from the hosting activity, not from the context argument, so
        // getActivity() must be non-null when the dialog is built.
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setTitle(getTitleRes());
        int messageId = getMessageRes();
        if ( messageId != -1 )
        {
            builder.setMessage(messageId);
        }
        // A non-null string is set after the resource message. If a subclass supplies both, the
        // string replaces the resource message.
        String message = getMessage();
        if ( message != null )
        {
            builder.setMessage(message);
        }
        View contentView = createContentView(layoutInflater);
        if ( contentView != null )
        {
            builder.setView( prepareContentView( contentView, false ) );
        }
        int positiveRes = getPositiveRes();
        if ( positiveRes != -1 )
        {
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick( DialogInterface dialogInterface, int i )
                {
                    onConfirm();
                }

            });
        }
        int negativeRes = getNegativeRes();
        if ( negativeRes != -1 )
        {
            builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick( DialogInterface dialog, int which )
                {
                    onNegativeDismissed();
                    a();
                }

            });
        }
        return builder.create();
    }

}
