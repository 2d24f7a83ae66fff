/*
 * Shows four tabs, each running SudokuManageListActivity with its own filter setting, its
 * empty-folders setting and the shared actionExecutor as intent extras. The tab tag is saved to
 * preferences on every tab switch and restored in onCreate. The list activities report back
 * through actionExecutor: activity launches go through this parent so onActivityResult can replay
 * the zoom transition. A filter change saves the current tab, restarts this activity with its own
 * intent and finishes the old one, so every tab is rebuilt and its title re-read.
 */
package com.onegravity.sudoku;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.onegravity.sudoku.util.Helper;
import com.onegravity.sudoku.util.Logger;
import com.onegravity.sudoku.util.Preferences;
import com.onegravity.sudoku.util.Setting;
import com.onegravity.sudoku.util.SudokuFilter;

public class SudokuManageActivity extends TabActivity {
	
	private String loggerTag;
	
    private static final int RESULT_ANIMATION = 0;
	
    public static final int MESSAGE_FILTER_CHANGED = 0;
	
    /**
     * Passed to each tab as an intent extra, so it must stay serializable; the fixed
     * serialVersionUID keeps its serialized form stable.
     */
    final SudokuManageListActivity.ActionExecutor actionExecutor = new SudokuManageListActivity.ActionExecutor() {
    	private static final long serialVersionUID = -7150998506802655687L;

		@Override
    	public void onStartActivity(Intent i) {
    		// Starting here rather than in the tab lets onActivityResult of this activity play the
    		// return transition.
    		startActivityForResult(i, RESULT_ANIMATION);
            Helper.overridePendingTransition(SudokuManageActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
    	}
		
		@Override
		public void onFilterChanged() {
	        TabHost tabHost = getTabHost();
	        // Saved before the restart so the new instance reopens on the same tab.
	        Preferences.putString(Setting.CURRENT_TAB, tabHost.getCurrentTabTag(), true);
			
		    // Relaunching with the same intent rebuilds all tabs, so titles taken from the
		    // filters' names show the new filter.
		    startActivity(getIntent());
		    Helper.overridePendingTransition(SudokuManageActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
	        finish();
		}
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggerTag = getClass().getSimpleName();
        Logger.v(loggerTag, "onCreate() called");
        
        Helper.initializeActivity(this);
        Helper.setContentView(this, R.layout.sudoku_manage);
        
        LayoutInflater inflater = LayoutInflater.from(this);
        TabHost tabHost = getTabHost();

        // Create one tab per Sudoku filter, each holding a list of Sudokus
        createTab("TAB1", Setting.SUDOKU_FILTER_TAB1, Setting.SHOW_EMPTY_FOLDERS_TAB1, tabHost, inflater);
        createTab("TAB2", Setting.SUDOKU_FILTER_TAB2, Setting.SHOW_EMPTY_FOLDERS_TAB2, tabHost, inflater);
        createTab("TAB3", Setting.SUDOKU_FILTER_TAB3, Setting.SHOW_EMPTY_FOLDERS_TAB3, tabHost, inflater);
        createTab("TAB4", Setting.SUDOKU_FILTER_TAB4, Setting.SHOW_EMPTY_FOLDERS_TAB4, tabHost, inflater);
        
        // Restores the tab last saved on a switch or a filter change.
        String currentTab = Preferences.getString(Setting.CURRENT_TAB);
        tabHost.setCurrentTabByTag(currentTab);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
		        Preferences.putString(Setting.CURRENT_TAB, tabId, true);
			}
		});
    }
    
    @Override
    protected void onDestroy() {
        Logger.v(loggerTag, "onDestroy() called");
        
        super.onDestroy();
        Helper.unbindReferences(this, android.R.id.tabhost);
    }

	private void createTab(String key, Setting sudokuFilterSetting, Setting showEmptyFolderSetting, TabHost tabHost, LayoutInflater inflater) {
		// The tab title is the filter's display name, which is why a filter change requires
		// rebuilding the tabs.
		SudokuFilter sudokuFilter = new SudokuFilter(sudokuFilterSetting);
        final String title = sudokuFilter.getName(this);
        Intent intent = new Intent(this, SudokuManageListActivity.class)
            		.putExtra(SudokuManageListActivity.EXTRA_SUDOKU_FILTER_SETTING, sudokuFilterSetting)
            		.putExtra(SudokuManageListActivity.EXTRA_SHOW_EMPTY_FOLDERS_SETTING, showEmptyFolderSetting)
            		.putExtra(SudokuManageListActivity.EXTRA_ACTION_EXECUTOR, actionExecutor);
        // The key becomes the tab tag that CURRENT_TAB stores and setCurrentTabByTag reads back.
        TabHost.TabSpec manageTab = tabHost.newTabSpec(key)
        									.setIndicator(title)
        									.setContent(intent);
        tabHost.addTab(manageTab);
	}
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	
	    switch (requestCode) {
	    // Matches the request code used by onStartActivity, so a return from any started activity
	    // zooms back in.
	    case RESULT_ANIMATION:
	         Helper.overridePendingTransition(SudokuManageActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
	         break;
	    }
	  }
}
