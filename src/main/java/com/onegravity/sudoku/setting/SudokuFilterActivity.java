package com.onegravity.sudoku.setting;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.onegravity.sudoku.R;
import com.soltevik.core.util.ActivityHelper;

/**
 * Puzzle filter activity for the Android Game of Sudoku:<br><br>
 *
 * This activity serves merely a main activity to host the tab activities
 * displayed in the tabs of this activity.
 *
 */
public class SudokuFilterActivity extends TabActivity {

    /**
     * Set only from setContentLayout in onCreate. When it is false no tabs are built, and
     * onDestroy skips releasing the tab host.
     */
    private boolean tabsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this, true);

        // Inflate the layout first
        tabsEnabled = ActivityHelper.setContentLayout(this, R.layout.tab_host, null);

        // The tags TAB1 to TAB3 are the values stored as FILTER_CURRENT_TAB, so renaming one means
        // a previously stored choice no longer matches any tab.
        if (tabsEnabled) {
            Class tabClass = null;
            String tag = null;
            String label = null;
            Intent intent = null;

            // Set up the tabs; each tab consists of "tag", "label" and "content"
            //
            // content: the activity implemented by the tab
            //
            // label: the text shown on the tab (referenced via a resource id)
            //
            // tag: just some tab ID

            TabHost tabHost = getTabHost();

            // Tab for state settings
            {
                // name of the activity implemented by this tab
                tabClass = SudokuFilterStateActivity.class;

                // ID of this tab
                tag = "TAB1";

                // Each tab intent below copies the launching intent. Its extras, the SettingItems
                // under which the filters are saved, therefore reach the tab activity, which reads
                // them in SudokuFilterTabActivity.onCreate.
                label = getString(R.string.settings_filter_state_name);

                // Set up an intent for this activity
                intent = new Intent(getIntent()).setClass(this, tabClass);

                // and add the tab
                tabHost.addTab(tabHost.newTabSpec(tag)
                    .setIndicator(label)
                    .setContent(intent));
            }

            // Tab for difficulty settings
            {
                // name of the activity implemented by this tab
                tabClass = SudokuFilterDifficultyActivity.class;

                // ID of this tab
                tag = "TAB2";

                label = getString(R.string.settings_filter_difficulty_name);

                // Set up an intent for this activity
                intent = new Intent(getIntent()).setClass(this, tabClass);

                // and add the tab
                tabHost.addTab(tabHost.newTabSpec(tag)
                    .setIndicator(label)
                    .setContent(intent));
            }

            // Tab for type settings
            {
                // name of the activity implemented by this tab
                tabClass = SudokuFilterTypeActivity.class;

                // ID of this tab
                tag = "TAB3";

                label = getString(R.string.settings_filter_type_name);

                // Set up an intent for this activity
                intent = new Intent(getIntent()).setClass(this, tabClass);

                // and add the tab
                tabHost.addTab(tabHost.newTabSpec(tag)
                    .setIndicator(label)
                    .setContent(intent));
            }

            // Set the current tab
            tabHost.setCurrentTabByTag(SettingsUtil.getString(SettingItem.FILTER_CURRENT_TAB));

            // Store the current tab
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                // The listener is registered only after the stored tab is restored, so restoring
                // does not write the value back; every later switch is stored. If the stored tag
                // matches no tab, the first tab added stays current.
                @Override
                public void onTabChanged(String tabId) {
                    // store the current preferences tab
                    SettingsUtil.setString(SettingItem.FILTER_CURRENT_TAB, tabId, true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabsEnabled) {
            // Releases the tab host that the tab_host layout provided, and only when that layout
            // was set successfully.
            ActivityHelper.releaseViews(this, android.R.id.tabhost);
        }
    }

    /**
     * WORKAROUND for bug 19917
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        // A fixed key/value pair is put into the bundle before the framework adds its own state.
        // Nothing in these activities reads it back.
        out.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(out);
    }
}
