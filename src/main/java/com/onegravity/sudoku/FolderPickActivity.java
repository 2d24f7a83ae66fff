/*
 * Shows the folders from SudokuDatabase as a single-choice list and returns the tapped folder's id
 * to the calling activity under EXTRA_FOLDER_ID with RESULT_OK. The database is opened in onCreate
 * and closed in onDestroy. If no cursor comes back, the activity finishes at once without setting
 * a result.
 */
package com.onegravity.sudoku;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.util.Helper;

public class FolderPickActivity extends ListActivity {

    private SudokuDatabase db;

    /**
     * Result extra key; the value is the list row id, put as a long.
     */
    public static final String EXTRA_FOLDER_ID = "folder_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.initializeActivity(this);

        // Android requires window features to be requested before setContentView, so this line
        // must stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.folderpick);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

        db = new SudokuDatabase();

        Cursor cursor = db.getFolderList(true, null);
        if (cursor == null) {
            finish();
            return;
        }

        // Lets the activity manage the cursor's lifecycle together with its own, so the adapter's
        // data source is handled with the activity.
        startManagingCursor(cursor);

        // Binds the cursor's "name" column to the text view of the platform single-choice row
        // layout.
        setListAdapter(
                new SimpleCursorAdapter( 
                        this, 
                        android.R.layout.simple_list_item_single_choice, 
                        cursor, 
                        new String[]{"name"}, 
                        new int[]{android.R.id.text1}));

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        // For a cursor-backed adapter, id is the row's _id, which is what the caller receives as
        // the folder id.
        result.putExtra(EXTRA_FOLDER_ID, id);
        setResult(RESULT_OK, result);
        finish();
    }

}
