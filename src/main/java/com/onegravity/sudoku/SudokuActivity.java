/*
 * Shows the start screen: its four buttons open the puzzle manager, resume the last played puzzle,
 * show help, or open settings, and its options menu offers about, release notes and a store link.
 * Before the buttons are used, initDB installs or migrates the puzzle database on a worker thread
 * and closes db again on the UI thread when done. Dialogs are built once in onCreateDialog and
 * filled each time in onPrepareDialog, which also records that the ad and release notes were seen.
 * Every activity started for a result uses RESULT_ANIMATION, so onActivityResult can replay the
 * zoom transition on the way back.
 */
package com.onegravity.sudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.onegravity.sudoku.database.DBInitException;
import com.onegravity.sudoku.database.SudokuDatabase;
import com.onegravity.sudoku.database.SudokuDatabaseHelper;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.util.Config;
import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;

public class SudokuActivity extends Activity {

	private String loggerTag;

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_RELEASE_NOTES = 98;
	private static final int DIALOG_HELP = 99;
	private static final int DIALOG_SUDOKU4EVER_AD = 50;

	private static final int RESULT_ANIMATION = 0;

	// Market link for Sudoku4ever Free, used by the "Download" button in the Ad Dialog.
	private static final String SUDOKU4EVER_URL = "market://details?id=com.onegravity.sudoku4ever.free";

	// Locations of the HTML assets
	private static final String HELP_LOCATION = "file:///android_asset/help_main.html";
	private static final String DIALOG_SUDOKU4EVER_AD_LOCATION = "file:///android_asset/adtext.html";
	private static final String RELEASE_NOTES_LOCATION_PLUS = "file:///android_asset/release_notes_plus.html";
	private static final String RELEASE_NOTES_LOCATION_FREE = "file:///android_asset/release_notes_free.html";

	private SudokuDatabase db;

    
    /**
     * Shared by all four start-screen buttons; each button's view id picks the branch, so an id
     * without a case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            
            switch (v.getId()) {
                case R.id.startscreen_play:
                    intent.setClass(SudokuActivity.this, SudokuManageActivity.class);
                    startActivityForResult(intent, RESULT_ANIMATION);
                    Helper.overridePendingTransition(SudokuActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
                    
                // The stored id is looked up again on click, so nothing starts if that puzzle no
                // longer exists in the database.
                case R.id.startscreen_resume:
					long sudokuID = Preferences.getLong(Setting.LAST_PLAYED_SUDOKU);
					Sudoku sudoku = db.getSudoku(sudokuID); 
					if (sudoku != null) {
	                    intent.setClass(SudokuActivity.this, SudokuPlayActivity.class);
						intent.putExtra(SudokuPlayActivity.EXTRA_SUDOKU_ID, sudoku.getID());
						startActivityForResult(intent, RESULT_ANIMATION);
						Helper.overridePendingTransition(SudokuActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
					}
                    break;
                    
                case R.id.startscreen_help:
                    showDialog(DIALOG_HELP);
                    break;
                    
                case R.id.startscreen_setting:
                    intent.setClass(SudokuActivity.this, SudokuSettingsActivity.class);
                    startActivityForResult(intent, RESULT_ANIMATION);
                    Helper.overridePendingTransition(SudokuActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
            }
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The simple class name serves as the tag for every log call in this activity.
        loggerTag = getClass().getSimpleName();
        Logger.v(loggerTag, "onCreate() called");

        // Called again in onStart and onResume, so it runs on every return to this screen as well
        // as on creation.
        Helper.initializeActivity(this);
        Helper.setContentView(this, R.layout.startscreen); 
        Helper.setupAdNetwork(this);
        
        // db serves the lookups in onResume and the resume button, and is closed in onDestroy.
        db = new SudokuDatabase();
        
        // Builds a title of the form "<app name> V<version>".
        StringBuilder title = new StringBuilder();
        title.append(Config.getAppName());
        title.append(" V").append(Config.getAppVersion());
        setTitle(title.toString());
        
        ImageButton button;

        button = (ImageButton) findViewById(R.id.startscreen_play);
        button.setOnClickListener(onClickListener);

        button = (ImageButton) findViewById(R.id.startscreen_resume);
        button.setOnClickListener(onClickListener);

        button = (ImageButton) findViewById(R.id.startscreen_help);
        button.setOnClickListener(onClickListener);
        
        button = (ImageButton) findViewById(R.id.startscreen_setting);
        button.setOnClickListener(onClickListener);
		
		// Check to see if the user has already seen the Sudoku4ever free Dialog
        if (!Preferences.getBoolean(Setting.SUDOKU4EVER_AD_SHOWN)) {
			showDialog(DIALOG_SUDOKU4EVER_AD); 
        } else if (!Preferences.getString(Setting.RELEASE_NOTES_SHOWN).equals(Config.getAppVersion())) {
        	// the release notes of a new version, once
        	showDialog(DIALOG_RELEASE_NOTES);
        }

        // Runs after the first-start dialog is requested, so the progress dialog can appear on top
        // of it.
        initDB();
    }

	/**
	 * On the first start the predefined puzzles are installed, and a database of an older version
	 * is migrated, on a background thread while a progress dialog is shown. The helper is a
	 * separate one; afterwards db is closed so that its next use opens the database where it is
	 * now. A DBInitException is shown to the user with its message.
	 */
	private void initDB() {
		// A first install takes precedence: the else branch of the worker thread only migrates
		// once the database has been initialized.
		final boolean install = !Preferences.getBoolean(Setting.DB_HAS_BEEN_INITIALIZED);
		final int oldVersion = Preferences.getInt(Setting.DB_VERSION);
		// Nothing to do when the database is installed and its stored version is at least the
		// helper's current version.
		if (!install && oldVersion >= SudokuDatabaseHelper.DATABASE_VERSION) {
			return;
		}
		final SudokuDatabaseHelper dbHelper = new SudokuDatabase().getDatabaseHelper();
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Migration has no count to report, so only an install shows a determinate bar measured
		// against the number of predefined puzzles.
		progressDialog.setIndeterminate(!install);
		progressDialog.setMax(Config.getNrOfPredefinedSudokus());
		progressDialog.setMessage(getString(install ? R.string.dbinit_progress : R.string.dbmigrate_progress));
		// Not cancelable, so the user cannot leave the dialog while the worker thread is still
		// writing.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					if (install) {
						dbHelper.initDB(progressDialog, Config.getNrOfPredefinedSudokus());
					} else {
						dbHelper.migrateDB(oldVersion, SudokuDatabaseHelper.DATABASE_VERSION);
					}
				} catch (DBInitException e) {
					Logger.e(loggerTag, e.getMessage(), e);
					error = e.getMessage();
				}
				// Copied into a final local because the anonymous Runnable can only read final
				// variables.
				final String message = error;
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs on the UI thread because dialogs and the activity may only be
						// touched there.
						progressDialog.dismiss();
						db.close();
						if (message != null) {
							Helper.displayErrorMessageAndExit(SudokuActivity.this, message);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onStart() {
        Logger.v(loggerTag, "onStart() called");

        // Called before super.onStart, unlike onResume, where it follows super.onResume.
        Helper.initializeActivity(this);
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

        Helper.initializeActivity(this);
        
        ImageButton resumeButton = (ImageButton) findViewById(R.id.startscreen_resume);
        TextView resumeText = (TextView) findViewById(R.id.startscreen_resumetext);
        
		// Hidden unless the last played puzzle still exists and is in the PLAYING state; INVISIBLE
		// keeps the button's space in the layout.
		long sudokuID = Preferences.getLong(Setting.LAST_PLAYED_SUDOKU);
		Sudoku sudoku = db.getSudoku(sudokuID); 
		
		int visibility = sudoku != null && sudoku.getState() == Sudoku.State.PLAYING ? View.VISIBLE : View.INVISIBLE;

		resumeButton.setVisibility(visibility);
		resumeText.setVisibility(visibility);
        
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
		// The views are unbound first, then db is closed.
		Helper.unbindReferences(this, R.id.startscreen);
		db.close();
	}
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_main_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Items not handled here go to the superclass, whose answer is returned as-is.
        switch(item.getItemId()) {
        case R.id.menu_item_about:
            showDialog(DIALOG_ABOUT);
            handled = true;
            break;
        case R.id.menu_item_sudoku4ever:
			showSudoku4everMarket();
		    handled = true;
			break;
        case R.id.menu_item_release_notes:
        	showDialog(DIALOG_RELEASE_NOTES);
        	handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }	
    
	private void showSudoku4everMarket(){
	    // Failures (e.g. no market app installed) are ignored
	    try {
	        Uri uri = Uri.parse(SUDOKU4EVER_URL);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	    } catch (Exception e){
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
		// An id without a case returns null.
		switch (id) {
		case DIALOG_SUDOKU4EVER_AD:
			// Make the HTML Dialog
			WebView webView = new WebView(this);
			// The id lets onPrepareDialog find this WebView again each time the dialog is shown.
			webView.setId(R.id.webView);
			dialog = 
			    new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info) 
					.setTitle("Sudoku4ever Free") 
					.setView(webView)			
					.setPositiveButton("Download", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							showSudoku4everMarket();
						} 
					}) 
					.setNegativeButton("No Thanks", null) 
					.create();
			break;
		case DIALOG_RELEASE_NOTES:
			dialog = Helper.createHTMLDialog(this, R.string.releasenotes_main_title);
			break;
		case DIALOG_HELP:
			dialog = Helper.createHTMLDialog(this, R.string.help_main_title);
			break;
		case DIALOG_ABOUT:
			dialog = Helper.createAboutDialog(this);
			break;
		}
		
		return dialog; 
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

		// Looked up for every dialog, but used only in the branches for the ad, help and release
		// notes.
		WebView webView = (WebView) dialog.findViewById(R.id.webView); 
		
		switch (id) {
		case DIALOG_SUDOKU4EVER_AD:
			webView.loadUrl(DIALOG_SUDOKU4EVER_AD_LOCATION);
			
			// Set a flag that we've shown the Dialog once
			Preferences.putBoolean(Setting.SUDOKU4EVER_AD_SHOWN, true, true);
			break;
		case DIALOG_HELP:
			dialog.setOwnerActivity(this);
			webView.loadUrl(HELP_LOCATION);
			break;
		case DIALOG_RELEASE_NOTES: 
			// Plus and upgraded installs get the plus notes; every other install gets the free
			// ones.
			webView.loadUrl(Config.isPlusVersion() || Config.isUpgraded() ? RELEASE_NOTES_LOCATION_PLUS : RELEASE_NOTES_LOCATION_FREE);
			// Storing the running version makes onCreate's comparison match, so the notes open
			// again on their own only after a version change.
			Preferences.putString(Setting.RELEASE_NOTES_SHOWN, Config.getAppVersion(), true);
			break;
		}
    }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	
	    // Every startActivityForResult call here uses RESULT_ANIMATION, so each return to this
	    // screen plays the zoom transition.
	    switch (requestCode) {
	    case RESULT_ANIMATION:
	         Helper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
	         break;
	    }
	  }
}
