/*
 * Shows folders loaded through a content URI. When a row is tapped, it sends a PickFolderEvent
 * with the request code, the row's item id as folder id, the sudoku id and the caller's action
 * code, and then calls a(). The a(Bundle) override hands this object to the loader manager with
 * loader id 0 after the superclass call. onCreateLoader builds the query URI from sort settings,
 * and onLoadFinished passes the resulting cursor to swapCursor for the adapter created in
 * createDialog.
 */
package com.soltevik.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import com.onegravity.sudoku.manage.SudokuProvider;
import com.onegravity.sudoku10k.R;
import com.soltevik.core.event.PickFolderEvent;
import com.soltevik.core.model.Sudoku;
import com.soltevik.core.query.PrimarySort;
import com.soltevik.core.query.QuerySettings;
import com.soltevik.core.query.SecondarySort;
import com.soltevik.core.query.SortOrder;
import com.soltevik.core.ui.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public final class FolderPickerDialog extends BaseDialogFragment
    implements LoaderManager.LoaderCallbacks
{

    /**
     * Created in createDialog with the "name" column and android.R.id.text1. It then receives
     * cursors from swapCursor and onLoaderReset.
     */
    private android.support.v4.widget.d adapter;

    @Override
    public final void onLoadFinished( Loader loader, Object data )
    {
        swapCursor((Cursor)data);
    }

    /**
     * action goes back unchanged in the PickFolderEvent. reverseOrder true gives the "descending"
     * direction.
     */
    public static FolderPickerDialog newInstance( long requestCode, long sudokuId, int action, boolean reverseOrder )
    {
        FolderPickerDialog dialog = new FolderPickerDialog();
        Bundle bundle = dialog.createArguments(requestCode);
        // The action is stored under the key "requestCode", while the dialog's own request code
        // goes through createArguments. onClick reads the action back from this key.
        bundle.putInt("requestCode", action);
        bundle.putLong("sudokuId", sudokuId);
        bundle.putBoolean("reverseOrder", reverseOrder);
        dialog.a(true);
        return dialog;
    }

    @Override
    public final void a( Bundle bundle )
    {
        super.a( bundle );
        getLoaderManager().a(0, null, this);
    }

    @Override
    protected final Dialog createDialog( Context context, Bundle savedInstanceState )
    {
        adapter = new android.support.v4.widget.o(getActivity(), new String[] {
            "name"
        }, new int[] {
            android.R.id.text1
        });
        return (new AlertDialog.Builder(context)).setTitle(R.string.folderpick_name).setNegativeButton(android.R.string.cancel, null)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {

                @Override
                public final void onClick( DialogInterface dialogInterface, int i )
                {
                    // The clicked row's item id. It is sent along with the sudoku id and the
                    // caller's action code.
                    long folderId = adapter.getItemId(i);
                    long sudokuId = getArguments().getLong("sudokuId");
                    int action = getArguments().getInt("requestCode");
                    long dialogId = getRequestCode();
                    EventBus.getDefault().d(new PickFolderEvent(dialogId, folderId, sudokuId, action));
                    a();
                }

            }).create();
    }

    @Override
    public final synchronized Loader<Cursor> onCreateLoader( int id, Bundle args )
    {
        // With the variant filter off, the filter is only the enum name "NORMAL". With the filter
        // on, it is the joined variant names.
        String variantFilter = QuerySettings.isVariantFilterEnabled() ? Sudoku.Variant.joinedNames(false) : Sudoku.Variant.NORMAL.name();
        SortOrder sortOrder = new SortOrder(variantFilter);
        boolean localeSorting = true;
        boolean reverseOrder = getArguments().getBoolean("reverseOrder");
        // Each query string goes through Uri.encode, which also escapes '/', so a slash inside one
        // setting cannot split it into extra path segments. localeSorting is always true here, so
        // the last segment is the text "true".
        Uri uri = SudokuProvider.getContentUri( android.net.Uri.encode( (new PrimarySort( localeSorting ) ).toQueryString()) + "/" +
                android.net.Uri.encode( (new SecondarySort( localeSorting )).toQueryString() ) + "/" +
                android.net.Uri.encode( sortOrder.toQueryString() ) + "/" + new Boolean( localeSorting ).toString());
        String sortDir = reverseOrder ? "descending" : "ascending";
        return new android.support.v4.content.d( getActivity(), uri, sortDir);
    }

    @Override
    public final synchronized void onLoaderReset( Loader loader )
    {
        adapter.b(null);
    }

    private synchronized void swapCursor( Cursor cursor )
    {
        // Null or already closed cursors are ignored, and the adapter keeps its previous cursor.
        if ( cursor != null && !cursor.isClosed() )
        {
            adapter.b( cursor );
        }
    }

}
