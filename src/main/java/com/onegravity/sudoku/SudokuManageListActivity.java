/*
 * Shows the sudoku library as an expandable list, with folders as groups and sudokus as their
 * children, backed by a SudokuDatabase and a SudokuManageListAdapter. Options and context menu
 * items start folder and sudoku operations. Most of them first store the target id in a field,
 * then open a managed dialog or a FolderPickActivity for a result, and the dialog's button handler
 * or onActivityResult later reads that field, which is why these ids are saved and restored with
 * the instance state. After each change, updateList asks the adapter to flush its folder cache,
 * its sudoku cache, or both. The filter dialog writes its choices to preferences and applies them
 * through an ActionExecutor, which the starting intent may supply and which otherwise falls back
 * to a default that requeries the group cursor.
 */
package com.onegravity.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.onegravity.sudoku.database.FolderInfo;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.game.SudokuEditActivity;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.game.state.GameMode;
import com.onegravity.sudoku.game.state.StateManager;
import com.onegravity.sudoku.util.Debug;
import com.onegravity.sudoku.util.GenerateSudokuTask;
import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;
import com.onegravity.sudoku.util.SudokuFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Folder rows are groups and sudoku rows are children, so the id the list reports is a folder id
 * for a group and a sudoku id for a child.
 */
public class SudokuManageListActivity extends ExpandableListActivity {

	/**
	 * Ids for the managed dialogs, used by showDialog, onCreateDialog and onPrepareDialog; each
	 * must be distinct from the others, including DIALOG_HELP.
	 */
	private static final int DIALOG_CREATE_FOLDER = 0;
	private static final int DIALOG_FILTER = 1;
	private static final int DIALOG_RENAME_FOLDER = 2;
	private static final int DIALOG_DELETE_FOLDER = 3;
	private static final int DIALOG_DELETE_SUDOKU = 4;
	private static final int DIALOG_EDIT_NOTE_SUDOKU = 5;
	private static final int DIALOG_PICK_DIFFICULTY = 6;
	
	/**
	 * The help dialog comes from Helper, and onPrepareDialog loads this asset page into its
	 * WebView each time it is shown.
	 */
	private static final int DIALOG_HELP = 99;
	private static final String HELP_LOCATION = "file:///android_asset/help_manage.html";

    private static final int MAX_SUDOKUS = Integer.MAX_VALUE;	// the number of exported sudokus is written as an int value
	
	/**
	 * The package name, used to give the intent extra keys below a unique prefix.
	 */
	private static final String PREFIX = SudokuManageListActivity.class.getPackage().getName(); 
	
	/**
	 * Request code for activities whose result is ignored; onActivityResult only replays the zoom
	 * transition for it.
	 */
	private static final int RESULT_ANIMATION = 0;
	
	/**
	 * Request codes for FolderPickActivity; onActivityResult uses them to decide what to do with
	 * the picked folder id.
	 */
	private static final int RESULT_FOLDER_ID_MOVE = 1;		// folder when moving a sudoku from one folder to another 
	private static final int RESULT_FOLDER_ID_COPY = 2;		// folder when copying a sudoku from one folder to another

	private static final int RESULT_FOLDER_ID_GENERATE_SUDOKU = 3;	// folder to create a generated sudoku in

	private static final int RESULT_FOLDER_ID_CREATE_SUDOKU = 4;	// folder to create an empty sudoku in
	
	/**
	 * Keys of the intent extras read in onCreate; each value arrives as a Serializable.
	 */
	public static final String EXTRA_SUDOKU_FILTER_SETTING = PREFIX + "_sudoku_filter_setting"; 
	public static final String EXTRA_SHOW_EMPTY_FOLDERS_SETTING = PREFIX + "_show_empty_folders_setting"; 
	public static final String EXTRA_ACTION_EXECUTOR = PREFIX + "_action_executor"; 
	
	private StateManager stateManager;
	
	/**
	 * Target ids set from the context menu or a picker before a dialog opens or a result comes
	 * back, and read when the user confirms; they are saved in onSaveInstanceState so a recreated
	 * dialog still acts on the same item.
	 */
	private long renameFolderID;
	private long deleteFolderID;
	private long addSudokuFolderID;
	private long deleteSudokuID;
	private long moveSudokuID;
	private long copySudokuID;
	private long editNoteSudokuID;

	/**
	 * Input fields inflated in onCreateDialog; because managed dialogs are built once per id, the
	 * same views are reused and refilled by onPrepareDialog.
	 */
	private TextView addFolderNameInputView;
	private TextView renameFolderNameInputView;
	private TextView editNoteInputView;

	private SudokuDatabase db;

	private Setting sudokuFilterSetting;
	private SudokuFilter sudokuFilter; 	// game list filter
	
	private Setting showEmptyFolderSetting;
	private boolean showEmptyFolders;	// should we also display folders that don't contain any sudokus?
	
	/**
	 * Group positions, not folder ids, of the groups that were expanded when the state was saved.
	 */
	private ArrayList<Integer> expandedGroups;
	
	private String loggerTag; 

	private ActionExecutor actionExecutor;
	
	/**
	 * Extends Serializable so a caller can pass its own implementation as the
	 * EXTRA_ACTION_EXECUTOR intent extra.
	 */
	public interface ActionExecutor extends Serializable {
	    public void onFilterChanged();
	    public void onStartActivity(Intent intent);
	}
	
	/**
	 * Fallback used when the intent carries no executor: it starts activities from this activity
	 * and requeries the folder list.
	 */
	final ActionExecutor actionExecutorDefault = new ActionExecutor() {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void onStartActivity(Intent intent) {
            // Started with RESULT_ANIMATION so that onActivityResult only applies the return
            // transition.
            startActivityForResult(intent, RESULT_ANIMATION);
            Helper.overridePendingTransition(SudokuManageListActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
		}

		@Override
		public void onFilterChanged() {
    		// Replaces the group cursor with a new folder query that uses the current
    		// showEmptyFolders and sudokuFilter; the filter dialog updates both before it calls
    		// this.
    		CursorTreeAdapter theAdapter = (CursorTreeAdapter) getExpandableListAdapter();
    		theAdapter.setGroupCursor(db.getFolderList(showEmptyFolders, sudokuFilter));
		}
	}; 

	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loggerTag = this.getClass().getSimpleName();
        Logger.v(loggerTag, "onCreate() called");
        
        Helper.initializeActivity(this);
        
        // unhandled key presses execute menu shortcuts
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);

        // set the content view
        Helper.setContentView(this, R.layout.sudoku_manage_list);
        
        // Ad Network
        Helper.setupAdNetwork(this);
        
        // Read-mode state manager, handed to the adapter below.
        stateManager = new StateManager(this, GameMode.READ);
        
        // open the database
        db = new SudokuDatabase();
        
        Intent intent = getIntent();
        
        // get the filter bool values (only show the states listed here)
        sudokuFilterSetting = (Setting) intent.getSerializableExtra(EXTRA_SUDOKU_FILTER_SETTING);
        // The filter starts from the Setting passed in the intent, and the filter dialog later
        // writes its changes back to that same Setting.
        sudokuFilter = new SudokuFilter(sudokuFilterSetting);
        
        // get the "show empty folder" setting
        showEmptyFolderSetting = (Setting) intent.getSerializableExtra(EXTRA_SHOW_EMPTY_FOLDERS_SETTING);
        // The setting from the intent is the key, and the current value comes from preferences.
        showEmptyFolders = Preferences.getBoolean(showEmptyFolderSetting);
        
        // get the action executor
        actionExecutor = (ActionExecutor) intent.getSerializableExtra(EXTRA_ACTION_EXECUTOR);
        // An intent without an executor gets the default one.
        actionExecutor = (actionExecutor == null) ? actionExecutorDefault : actionExecutor;
        
        // The adapter gets the first folder cursor, built with the same showEmptyFolders and
        // filter that later requeries use.
        CursorTreeAdapter adapter = new SudokuManageListAdapter(this, stateManager, db, db.getFolderList(showEmptyFolders, sudokuFilter), sudokuFilter);
        setListAdapter(adapter);
        
        // register context menu for the list
		ExpandableListView view = getExpandableListView(); // android.R.id.list
        // Long presses on groups and children reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(view);
        
        // restore expanded groups
        if (savedInstanceState != null) {
        	// The expanded positions are only stored here; onStart expands them once the list
        	// exists.
        	expandedGroups = (ArrayList<Integer>) savedInstanceState.getSerializable("ExpandedGroups");
        }
	}

	@Override
	protected void onStart() {
		Logger.v(loggerTag, "onStart() called");

		// expand the groups that were expanded when the instance state was saved
        ExpandableListView view = getExpandableListView();
        // Each saved position is expanded; for example a saved list [0, 2] opens the first and
        // third folders.
        if (expandedGroups != null) {
	        for (Integer nr : expandedGroups) {
	        	view.expandGroup(nr);
	        }        	
        }
        
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		Logger.v(loggerTag, "onRestart() called");
		super.onRestart();
	}

    @Override
    protected void onResume() {
        Logger.v(loggerTag, "onResume() called");
        super.onResume();
        
        // Both caches are flushed on every resume so that changes made while another activity was
        // in front, such as playing or editing a sudoku, show up.
        Helper.initializeActivity(this);
        
        updateList(true, true);
        Helper.resumeAdNetwork(this);
    }
    
    @Override
    protected void onPause() {
        Logger.v(loggerTag, "onPause() called");
        super.onPause();
        Helper.pauseAdNetwork(this);
    }

	@Override
	protected void onStop() {
        Logger.v(loggerTag, "onStop() called");

		super.onStop();
	}

	@Override
    protected void onDestroy() {
        Logger.v(loggerTag, "onDestroy() called");
        super.onDestroy();
        
        // The adapter received db in onCreate, so it is released first and db is closed only
        // afterwards.
        ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter != null) {
			((SudokuManageListAdapter) adapter).onDestroy();
		}

        // close the database
        db.close();
        
    	Helper.unbindReferences(this, R.id.rootlayout);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.v(loggerTag, "onSaveInstanceState() called");
    	super.onSaveInstanceState(outState);

    	// All seven target ids are saved so a dialog or pending folder pick still refers to the
    	// same item after the activity is recreated.
    	outState.putLong("renameFolderID", renameFolderID);	
        outState.putLong("deleteFolderID", deleteFolderID);
        outState.putLong("addSudokuFolderID", addSudokuFolderID);
        outState.putLong("deleteSudokuID", deleteSudokuID);
        outState.putLong("moveSudokuID", moveSudokuID);
        outState.putLong("copySudokuID", copySudokuID);
        outState.putLong("editNoteSudokuID", editNoteSudokuID);
        
        // save the current list view state (expanded groups)
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Every group is checked, and only the positions of expanded ones are kept.
        int size = adapter.getGroupCount();
        ExpandableListView view = getExpandableListView();
        expandedGroups = new ArrayList<Integer>();
        for (int i=0; i<size; i++) {
        	if (view.isGroupExpanded(i)) {
                expandedGroups.add(i);                
        	}
        }
        outState.putSerializable("ExpandedGroups", expandedGroups);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	Logger.v(loggerTag, "onRestoreInstanceState() called");
    	super.onRestoreInstanceState(state);

    	// Restores the target ids written by onSaveInstanceState; a key that is missing yields 0.
    	renameFolderID = state.getLong("renameFolderID");	
    	deleteFolderID = state.getLong("deleteFolderID");
    	deleteSudokuID = state.getLong("deleteSudokuID");
    	moveSudokuID = state.getLong("moveSudokuID");
    	copySudokuID = state.getLong("copySudokuID");
    	addSudokuFolderID = state.getLong("addSudokuFolderID");
    	editNoteSudokuID = state.getLong("editNoteSudokuID");
            
        // restore expanded groups
        expandedGroups = (ArrayList<Integer>) state.getSerializable("ExpandedGroups");
        if (expandedGroups != null) {
	        ExpandableListView view = getExpandableListView();
	        for (Integer nr : expandedGroups) {
	        	view.expandGroup(nr);
	        }        	
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Logger.v(loggerTag, "onCreateOptionsMenu() called");
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_manage_sudoku, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Logger.v(loggerTag, "onOptionsItemSelected() called");

		// Handled items return true; anything else goes to the superclass.
		boolean consumed = true;
		Intent i;
		
		switch (item.getItemId()) {
			case R.id.menu_item_setting:
	        	i = new Intent(this, SudokuSettingsActivity.class);
	        	actionExecutor.onStartActivity(i);
				break;
			case R.id.menu_item_help:
				showDialog(DIALOG_HELP);
				break;
			case R.id.menu_item_create_folder: 
				showDialog(DIALOG_CREATE_FOLDER);
				break;
			case R.id.menu_item_create_empty_sudoku:
                // Creating an empty sudoku from the options menu first asks for a folder;
                // onActivityResult then calls createEmptySudoku with the picked id.
                i = new Intent(this, FolderPickActivity.class);
                i.setAction(Intent.ACTION_PICK);
                startActivityForResult(i, RESULT_FOLDER_ID_CREATE_SUDOKU);
                Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.menu_item_generate_sudoku:
		        i = new Intent(this, FolderPickActivity.class);
		        i.setAction(Intent.ACTION_PICK);
		        // Generating also picks a folder first; the result handler then opens the
		        // difficulty dialog.
		        startActivityForResult(i, RESULT_FOLDER_ID_GENERATE_SUDOKU);
                Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.menu_item_filter: 
				showDialog(DIALOG_FILTER);
				break;
			default:
				// Items not listed here are left to the superclass, whose answer is returned.
				consumed = super.onOptionsItemSelected(item);
				break;
		}

		return consumed;
	}
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.v(loggerTag, "onCreateContextMenu() called");

        ExpandableListView.ExpandableListContextMenuInfo theInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// The packed position encodes whether a group or a child was pressed, together with its
		// indexes.
		long position = theInfo.packedPosition;
		int type = ExpandableListView.getPackedPositionType(position);
		boolean isGroup = type == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
		boolean isChild = type == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
		
		if (isGroup) {
		    ExpandableListAdapter theAdapter = getExpandableListAdapter();
            // The adapter returns a cursor positioned on the folder row; when it is null, a
            // generic title is used instead of the folder name.
            Cursor cursor = (Cursor) theAdapter.getGroup(ExpandableListView.getPackedPositionGroup(position));
            String title = (cursor == null) ? getString(R.string.context_menu_title_folder_empty) :
            	    getString(R.string.context_menu_title_folder, cursor.getString(cursor.getColumnIndex("name")));

            getMenuInflater().inflate(R.menu.context_menu_folder, menu);
			menu.setHeaderTitle(title);
			
            // Exporting is offered only when Debug.DEBUG_MODE is set.
            if (!Debug.DEBUG_MODE) menu.removeItem(R.id.context_item_export_folder);

			// capture folder
			FolderInfo folderInfo = db.getFolderInfo(theInfo.id);
			if (folderInfo != null && folderInfo.isCaptureFolder()) {
				menu.removeItem(R.id.context_item_delete_folder);
				menu.removeItem(R.id.context_item_create_empty_sudoku);
				menu.removeItem(R.id.context_item_generate_sudoku);
			}
		} else if (isChild) {
            getMenuInflater().inflate(R.menu.context_menu_sudoku, menu);
			menu.setHeaderTitle(getString(R.string.context_menu_title_sudoku));
		}
	}
    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        Logger.v(loggerTag, "onContextItemSelected() called");
		boolean consumed = true;
		// theInfo.id is a folder id for folder items and a sudoku id for sudoku items, matching
		// the menu inflated in onCreateContextMenu.
		ExpandableListView.ExpandableListContextMenuInfo theInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		Intent i;

		switch (item.getItemId()) {
			case R.id.context_item_rename_folder: 
				renameFolderID = theInfo.id;
				showDialog(DIALOG_RENAME_FOLDER);
				break;
			case R.id.context_item_export_folder:
			    // The export runs at once on this thread, with no confirmation dialog.
			    exportFolder(theInfo.id);
                break;
			case R.id.context_item_delete_folder:
				deleteFolderID = theInfo.id;
				showDialog(DIALOG_DELETE_FOLDER);
				break;
			case R.id.context_item_create_empty_sudoku:
				// Unlike the options menu item, this creates the sudoku directly in the pressed
				// folder without a picker.
				createEmptySudoku(theInfo.id);
				break;
			case R.id.context_item_generate_sudoku:
				// The folder is stored first because the difficulty dialog's handler reads
				// addSudokuFolderID.
				addSudokuFolderID = theInfo.id;
				showDialog(DIALOG_PICK_DIFFICULTY);
				break;
			case R.id.context_item_play_sudoku:
				playSudoku(theInfo.id);
				break;
			case R.id.context_item_edit_sudoku:
			    i = new Intent(this, SudokuEditActivity.class);
			    i.setAction(Intent.ACTION_EDIT);
			    i.putExtra(SudokuEditActivity.EXTRA_SUDOKU_ID, theInfo.id);
			    // Editing goes through the executor, like playing and opening the settings.
			    actionExecutor.onStartActivity(i);
				break;
			case R.id.context_item_delete_sudoku:
				deleteSudokuID = theInfo.id;
				showDialog(DIALOG_DELETE_SUDOKU);
				break;
			case R.id.context_item_move_2_folder:
				moveSudokuID = theInfo.id;
                // The sudoku id is stored before the picker opens, and the RESULT_FOLDER_ID_MOVE
                // branch of onActivityResult reads it.
                i = new Intent(this, FolderPickActivity.class);
                i.setAction(Intent.ACTION_PICK);
                startActivityForResult(i, RESULT_FOLDER_ID_MOVE);
                Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.context_item_copy_2_folder:
				copySudokuID = theInfo.id;
                // Same flow as moving, except the result branch inserts a copy instead of moving
                // the row.
                i = new Intent(this, FolderPickActivity.class);
                i.setAction(Intent.ACTION_PICK);
                startActivityForResult(i, RESULT_FOLDER_ID_COPY);
                Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
				break;
			case R.id.context_item_edit_note:
				editNoteSudokuID = theInfo.id;
				showDialog(DIALOG_EDIT_NOTE_SUDOKU);
				break;
			default: 
				// Unknown items are reported as not consumed.
				consumed = false;
				break;
		}
		
		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // The zoom transition is applied for every returning activity, whatever the request.
        Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);

		// -1 means no folder was chosen, either because the picker was cancelled or because the
		// result had no folder extra.
		long folderID = -1;
		if (resultCode == Activity.RESULT_OK && data != null) {
            folderID = data.getLongExtra(FolderPickActivity.EXTRA_FOLDER_ID, -1);
		}
		
		switch (requestCode) {
			case RESULT_ANIMATION: {
				break;	// nothing to do here
			}
			case RESULT_FOLDER_ID_MOVE: {
				// The move fails with a long toast when no folder was picked, when the folder
				// can't be loaded, or when db.moveSudoku returns false; only a successful move
				// refreshes the list.
				FolderInfo folderInfo = (folderID != -1) ? db.getFolderInfo(folderID) : null;
				if (folderInfo == null || !db.moveSudoku(moveSudokuID, folderID)) {
					Toast.makeText(this, getString(R.string.toast_sudoku_not_moved), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.toast_sudoku_moved, folderInfo.getName()), Toast.LENGTH_SHORT).show();

					updateList(true, true);
				}
				break;
			}
			case RESULT_FOLDER_ID_COPY: {
				// A cancelled pick does nothing for a copy, with no toast.
				if (folderID != -1) {
					FolderInfo folderInfo = db.getFolderInfo(folderID);
					Sudoku srcSudoku = db.getSudoku(copySudokuID);
					if (srcSudoku == null) {
                        Toast.makeText(this, getString(R.string.toast_sudoku_not_copied, folderInfo.getName()), Toast.LENGTH_LONG).show();
						break;
					}

					// The copy gets a new creation time but keeps the source's difficulty, last
					// played time, note, state, time played and grid.
					Sudoku destSudoku = new Sudoku.Builder()
													.created(System.currentTimeMillis())
													.difficulty(srcSudoku.getDifficulty())
													.lastPlayed(srcSudoku.getLastPlayed())
													.note(srcSudoku.getNote())
													.state(srcSudoku.getState())
													.timePlayed(srcSudoku.getTimePlayed())
													.grid(srcSudoku.getGrid())
													.build();
					// insertSudoku gives the new row id, and a negative value is treated as
					// failure.
					long rowId = db.insertSudoku(folderID, destSudoku);

					if (rowId >= 0) {
                        Toast.makeText(this, getString(R.string.toast_sudoku_copied, folderInfo.getName()), Toast.LENGTH_SHORT).show();
						updateList(true, true);
					} else {
                        Toast.makeText(this, getString(R.string.toast_sudoku_not_copied, folderInfo.getName()), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case RESULT_FOLDER_ID_GENERATE_SUDOKU: {
				if (folderID != -1) {
					// Stores the picked folder for the difficulty dialog, the same as the context
					// menu's generate item does.
					addSudokuFolderID = folderID;
					showDialog(DIALOG_PICK_DIFFICULTY);
				}
				break;
			}
			case RESULT_FOLDER_ID_CREATE_SUDOKU: {
				if (folderID != -1) {
					// An empty sudoku goes into the picked folder; a cancelled pick creates
					// nothing.
					createEmptySudoku(folderID);
				}
				break;
			}
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Logger.v(loggerTag, "onCreateDialog() called");
        super.onCreateDialog(id);
        
        // The inflater is shared by the dialogs below that need a custom view.
        LayoutInflater factory = LayoutInflater.from(this);
        Dialog result = null;
        
		switch (id) {
			// No onPrepareDialog case touches this field, so text typed before stays when the
			// dialog is shown again.
			case DIALOG_CREATE_FOLDER: {
				View folderView = factory.inflate(R.layout.sudoku_manage_folder_edit, null);
				addFolderNameInputView = (TextView) folderView.findViewById(R.id.text_rename_create_folder);
				
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_add)
					.setTitle(getString(R.string.dialog_title_create_folder))
					.setView(folderView)
					.setPositiveButton(R.string.button_create, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				    		// The folder name is trimmed, and insertFolder signals success by
				    		// returning a non-null value.
				    		String folderName = addFolderNameInputView.getText().toString().trim();
				    		
                            if (db.insertFolder(folderName, System.currentTimeMillis(), false, Sudoku.Difficulty.UNKNOWN) != null) {
                                // Both flags are false, so neither cache is flushed after a new
                                // folder is added.
                                updateList(false, false);
                                Toast toast = Toast.makeText(SudokuManageListActivity.this, 
                                		SudokuManageListActivity.this.getString(R.string.toast_folder_created, folderName), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(SudokuManageListActivity.this,
                                		SudokuManageListActivity.this.getString(R.string.toast_folder_not_created, folderName), Toast.LENGTH_LONG);
                                toast.show();
                            }
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
				break;
			}
			case DIALOG_FILTER: {
				// filter dialog
				CharSequence[] itemList = {
						Sudoku.State.NOT_PLAYED.getName(this),
						Sudoku.State.PLAYING.getName(this),
						Sudoku.State.SOLVED.getName(this),
						getString(R.string.dialog_prompt_show_empty_folders),
				};
				// Working copy of the four check states, captured by both listeners; the
				// multi-choice listener only updates it, and only the OK button applies it.
				final boolean filterStatus[] = {
						sudokuFilter.containsValue(Sudoku.State.NOT_PLAYED),
						sudokuFilter.containsValue(Sudoku.State.PLAYING),
						sudokuFilter.containsValue(Sudoku.State.SOLVED),
						showEmptyFolders
						};
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_view)
					.setTitle(getString(R.string.dialog_title_filter))
					.setMultiChoiceItems(itemList, filterStatus, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
							// whichButton is the row index, so 0 to 2 are the three states and 3
							// is the empty-folders switch.
							filterStatus[whichButton] = isChecked;
						}
					})
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Each state is added to or removed from the filter; for example,
							// unchecking only SOLVED leaves NOT_PLAYED and PLAYING in the filter.
							if (filterStatus[0]) sudokuFilter.addValue(Sudoku.State.NOT_PLAYED);
							else sudokuFilter.removeValue(Sudoku.State.NOT_PLAYED);
							if (filterStatus[1]) sudokuFilter.addValue(Sudoku.State.PLAYING);
							else sudokuFilter.removeValue(Sudoku.State.PLAYING);
							if (filterStatus[2]) sudokuFilter.addValue(Sudoku.State.SOLVED);
							else sudokuFilter.removeValue(Sudoku.State.SOLVED);
							showEmptyFolders = filterStatus[3];
							// The filter and the empty-folders flag are persisted before the
							// executor is told, so the requery sees the new values.
							sudokuFilter.write2Preferences(sudokuFilterSetting);
	                        Preferences.putBoolean(showEmptyFolderSetting, showEmptyFolders, true);
							actionExecutor.onFilterChanged();
						}
					})
					.setNegativeButton(R.string.button_cancel, null)
					.create();
				break;
			}
			case DIALOG_RENAME_FOLDER: {
				View folderView = factory.inflate(R.layout.sudoku_manage_folder_edit, null);
				renameFolderNameInputView = (TextView) folderView.findViewById(R.id.text_rename_create_folder);
				
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_edit)
					.setTitle(R.string.dialog_title_rename_folder)
					.setView(folderView)
					.setPositiveButton(R.string.button_rename, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
				    		String folderName = renameFolderNameInputView.getText().toString().trim();
				    		
				    		// A successful rename flushes the folder cache only, since no sudoku
				    		// changes.
				    		boolean success = db.updateFolderName(renameFolderID, folderName);
				    		if (success) {
				    			updateList(true, false);
                                Toast toast = Toast.makeText(SudokuManageListActivity.this, 
                                		SudokuManageListActivity.this.getString(R.string.toast_folder_renamed, folderName), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(SudokuManageListActivity.this,
                                		SudokuManageListActivity.this.getString(R.string.toast_folder_not_renamed, folderName), Toast.LENGTH_LONG);
                                toast.show();
                            }
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
				break;
			}
			case DIALOG_DELETE_FOLDER: {
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_title_delete_folder)
					.setMessage(getString(R.string.dialog_confirm_delete_folder_empty))
					.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The name is read before deleting because the folder row is gone
							// afterwards; if the folder is missing, an empty name is shown.
							FolderInfo folderInfo = db.getFolderInfo(deleteFolderID);
							String folderName = folderInfo == null ? "" : folderInfo.getName();  
							// A successful delete flushes both caches, since the folder's sudokus
							// are affected as well.
							if (db.deleteFolder(deleteFolderID)) {
								updateList(true, true);
	                            Toast toast = Toast.makeText(SudokuManageListActivity.this,
	                            		SudokuManageListActivity.this.getString(R.string.toast_folder_deleted, folderName), Toast.LENGTH_SHORT);
	                            toast.show();
	                        } else {
	                            Toast toast = Toast.makeText(SudokuManageListActivity.this,
	                            		SudokuManageListActivity.this.getString(R.string.toast_folder_not_deleted, folderName), Toast.LENGTH_LONG);
	                            toast.show();
	                        }
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.create();
				break;
			}
			case DIALOG_DELETE_SUDOKU:
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_title_delete_sudoku)
					.setMessage(R.string.dialog_confirm_delete_sudoku )
					.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// deleteSudokuID was stored by the context menu just before this
							// dialog opened.
							if (db.deleteSudoku(deleteSudokuID)) {
								updateList(true, true);
	                            Toast toast = Toast.makeText(SudokuManageListActivity.this, 
	                            		SudokuManageListActivity.this.getString(R.string.toast_sudoku_deleted), Toast.LENGTH_SHORT);
	                            toast.show();
	                        } else {
	                            Toast toast = Toast.makeText(SudokuManageListActivity.this,
	                            		SudokuManageListActivity.this.getString(R.string.toast_sudoku_not_deleted), Toast.LENGTH_LONG);
	                            toast.show();
	                        }
						}
					})
					.setNegativeButton(android.R.string.no, null)
					.create();
				break;
			case DIALOG_EDIT_NOTE_SUDOKU: {
				View noteView = factory.inflate(R.layout.sudoku_manage_edit_note, null);
				editNoteInputView = (TextView) noteView.findViewById(R.id.text_edit_note);
				
				result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_edit)
					.setTitle(R.string.dialog_title_edit_note)
					.setView(noteView)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Unlike folder names, the note is saved without trimming.
							String note = editNoteInputView.getText().toString();
							// The sudoku is reloaded, and only its note is changed before the
							// update; a missing sudoku is silently skipped.
							Sudoku sudoku = db.getSudoku(editNoteSudokuID);
							if (sudoku != null) {
								sudoku.setNote(note);
								db.updateSudoku(sudoku);
								// Only the sudoku cache is flushed after the note changes.
								updateList(false, true);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
				break;
			}
			case DIALOG_PICK_DIFFICULTY: {
				// The order of these labels must match the index switch in the click handler
				// below.
				CharSequence[] items = {	getString(R.string.sudoku_difficulty_veryeasy),
											getString(R.string.sudoku_difficulty_easy),
                                            getString(R.string.sudoku_difficulty_moderate),
                                            getString(R.string.sudoku_difficulty_advanced),
                                            getString(R.string.sudoku_difficulty_hard),
                                            getString(R.string.sudoku_difficulty_veryhard),
                                            getString(R.string.sudoku_difficulty_fiendish),
                                            getString(R.string.sudoku_difficulty_nightmare) };

				result = new AlertDialog.Builder(this)
			    	.setTitle(R.string.dialog_title_pick_difficulty)
			    	.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			    	    public void onClick(DialogInterface dialog, int item) {
			    	    	// UNKNOWN remains only if the index falls outside 0 to 7.
			    	    	Sudoku.Difficulty diff = Sudoku.Difficulty.UNKNOWN;

			    	    	switch (item) {
			    	    	case 0:
			    	    		diff = Sudoku.Difficulty.VERY_EASY;
			    	    		break;
			    	    	case 1:
			    	    		diff = Sudoku.Difficulty.EASY;	
			    	    		break;
			    	    	case 2:
			    	    		diff = Sudoku.Difficulty.MODERATE;	
			    	    		break;
			    	    	case 3:
			    	    		diff = Sudoku.Difficulty.ADVANCED;	
			    	    		break;
                            case 4:
                                diff = Sudoku.Difficulty.HARD;  
                                break;
                            case 5:
                                diff = Sudoku.Difficulty.VERY_HARD;  
                                break;
                            case 6:
                                diff = Sudoku.Difficulty.FIENDISH;  
                                break;
                            case 7:
                                diff = Sudoku.Difficulty.NIGHTMARE;  
                                break;
			    	    	}

			    	    	// The task generates into addSudokuFolderID, which was set either by
			    	    	// the context menu or by the picker result; when it finishes, the
			    	    	// callback flushes the folder cache.
			    	    	new GenerateSudokuTask(SudokuManageListActivity.this, addSudokuFolderID, diff, db, new GenerateSudokuTask.GenerateSudokuCallback() {
                                @Override
                                public void onGenerated() {
                                    updateList(true, false);
                                }
                            }).execute();
			    	    	// The dialog closes right after the task is started, without waiting
			    	    	// for it to finish.
			    	    	dialog.cancel();
			    	    }
			    	})
                    .setCancelable(true)
                    .setNegativeButton(R.string.button_cancel, null)
                    .create();
			    
				break;
			}
			case DIALOG_HELP: {
                // Only the frame is built here; onPrepareDialog loads the page.
                result = Helper.createHTMLDialog(this, R.string.help_main_title);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case DIALOG_RENAME_FOLDER: {
				// onPrepareDialog runs before every showing, so the reused dialogs get the current
				// folder name, message or note each time.
				FolderInfo folder = db.getFolderInfo(renameFolderID);
				if (folder != null) {
					renameFolderNameInputView.setText(folder.getName());
				}
				break;
			}
			case DIALOG_DELETE_FOLDER: {
				FolderInfo folder = db.getFolderInfo(deleteFolderID);
				// If the folder can't be loaded, the generic message set in onCreateDialog stays.
				if (folder != null) {
					((AlertDialog) dialog).setMessage(getString(R.string.dialog_confirm_delete_folder, folder.getName()));
				}
				break;
			}
			case DIALOG_EDIT_NOTE_SUDOKU: {
				Sudoku sudoku = db.getSudoku(editNoteSudokuID);
				if (sudoku != null) {
					String note = sudoku.getNote();
					editNoteInputView.setText(note);
				}
				break;
			}
			case DIALOG_HELP: {
				// The WebView lives in the layout that Helper.createHTMLDialog builds.
				WebView webView = (WebView) dialog.findViewById(R.id.webView);
				webView.loadUrl(HELP_LOCATION);
				break;
			}
		}
	}
	
    /** Creates an empty Sudoku object and adds it to the DB */
	private void createEmptySudoku(long folderID) {
        // The sudoku is built with only an UNKNOWN difficulty set.
        Sudoku sudoku = new Sudoku.Builder().difficulty(Sudoku.Difficulty.UNKNOWN).build();
        long rowId = db.insertSudoku(folderID, sudoku);

        // A negative row id from insertSudoku is treated as failure; on success the folder cache
        // is flushed.
        if (rowId >= 0) {
        	updateList(true, false);
            Toast toast = Toast.makeText(SudokuManageListActivity.this, 
            		SudokuManageListActivity.this.getString(R.string.toast_sudoku_created), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(SudokuManageListActivity.this,
            		SudokuManageListActivity.this.getString(R.string.toast_sudoku_not_created), Toast.LENGTH_LONG);
            toast.show();
        }
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Logger.v(loggerTag, "onChildClick() called");
		// A tap on a child plays it, and the id is that sudoku's row id.
		playSudoku(id);
		return true;
	}

	private void playSudoku(long sudokuID) {
        Logger.v(loggerTag, "playSudoku() called");
		// launch the play activity with the selected sudoku
    	Intent i = new Intent(this, SudokuPlayActivity.class);
    	// The play activity gets only the sudoku id and loads the rest itself.
    	i.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, sudokuID);
    	actionExecutor.onStartActivity(i);
	}

    /** Updates the list */
	private void updateList(boolean flushFolderCache, boolean flushSudokuCache) {
        Logger.v(loggerTag, "updateList() called");
		SudokuManageListAdapter adapter = (SudokuManageListAdapter) getExpandableListAdapter();
		adapter.updateList(flushFolderCache, flushSudokuCache);
	}

	/**
	 * Exports a folder
	 * 
	 * @param folderID the folder ID
	 */
    private void exportFolder(long folderID) {
        FolderInfo folderInfo = db.getFolderInfo(folderID);
        // A folder that can't be loaded is still exported, under a placeholder name.
        String folderName = folderInfo == null ? "ERROR_LOADING_FOLDER" : folderInfo.getName();
		// File name and stored name are derived separately; for example "01 Easy Ones" becomes the
		// file /sdcard/sudokus_01_easy_ones.ser.zip, and the name written inside is "Easy Ones",
		// because the leading two digits and whitespace are removed.
		String filename = folderName.replace(" ", "_").toLowerCase();
		String sudokuFolderName = folderName.replaceAll("^[0-9]{2}\\s", "");
		
		// Every exported sudoku has its difficulty set to UNKNOWN.
		Sudoku.Difficulty desiredDiff = Sudoku.Difficulty.UNKNOWN;
		
		File exportFile = new File("/sdcard/sudokus_" + filename + ".ser.zip");
		Cursor cursor = null;
		ObjectOutputStream oos = null; 
		try {
            Vector<Sudoku> sudokus = new Vector<Sudoku>();
            
			cursor = db.getSudokuList(folderID, null);
			// The rows are walked by count, with one moveToNext at the end of each pass, rather
			// than by testing the result of moveToNext.
			cursor.moveToFirst();
			
			long sudokuID;
	
			// The loop ends at the row count or at MAX_SUDOKUS, whichever is lower, since the
			// count is later written as an int.
			for (int i = 1, nr_rows = cursor.getCount(); i <= nr_rows && i <= MAX_SUDOKUS; i++) {
	            int index = cursor.getColumnIndexOrThrow("_id");
	            sudokuID = cursor.getLong(index);
				Sudoku sudoku = db.getSudoku(sudokuID);
				
				// Sudokus that can't be loaded or whose grid fails isValid are logged and left
				// out, so the written count covers only those kept.
				if (sudoku == null || !sudoku.getGrid().isValid()) {
					Logger.e(loggerTag, sudokuID + ": SUDOKU INVALID --> CANNOT EXPORT");
				} else {
				    // Each kept sudoku has its difficulty set, its note cleared and reset()
				    // applied before it is added.
				    sudoku.setDifficulty(desiredDiff);
                    sudoku.setNote("");			// clear the note
                    sudoku.reset();
                    sudokus.add(sudoku);
					Logger.v(loggerTag, sudokuID + ": Sudoku serialized, zipped and exported");
				}
					
				cursor.moveToNext();
			}
			
			// The file is only opened after all rows have been read, so a failure while reading
			// creates no file.
			FileOutputStream fos = new FileOutputStream(exportFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
			// Compression level 8 on the 0 to 9 scale.
			zos.setLevel(8);
	        ZipEntry entry = new ZipEntry("sudokus.ser");
	        zos.putNextEntry(entry);

			// Written layout: the folder name as an object, an int count, then each sudoku through
			// its own writeObject; a reader must follow the same order.
			oos = new ObjectOutputStream(zos);
			
			// write the folder info: name 
			oos.writeObject(sudokuFolderName);

			// write the content: all Sudokus
            oos.writeInt(sudokus.size());
            for (Sudoku sudoku : sudokus) {
                sudoku.writeObject(oos);
            }
	        
	        // Flushing pushes the buffered object data into the zip entry; closing oos in finally
	        // also closes the zip and file streams below it and finishes the archive.
	        oos.flush();
	        Logger.v(loggerTag, "Serialization export finished");
		} catch (IOException e) {
			// An IOException is only printed, and the user gets no toast.
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure closing one doesn't skip the other; if the
			// cursor or the stream was never assigned, the exception from that call is swallowed.
			try {
				cursor.close();
			} catch (Exception e) {}
			try {
				oos.close();
			} catch (Exception e) {}
		}
	}

}
