package com.onegravity.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.LocalActivityManager;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SudokuManageActivityTest {

	@Test
	public void fourTabs() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		SudokuManageActivity activity = Robolectric.buildActivity(SudokuManageActivity.class).setup().get();
		android.view.ViewGroup root = activity.findViewById(android.R.id.content);
		System.out.println("root child " + root.getChildAt(0) + " find " + activity.findViewById(android.R.id.tabhost) + " tabhostid " + Integer.toHexString(android.R.id.tabhost));
		TabHost tabHost = activity.getTabHost();
		System.out.println("tabhost " + tabHost + " id " + Integer.toHexString(tabHost.getId()) + " tag " + tabHost.getCurrentTabTag() + " widget children " + tabHost.getTabWidget().getChildCount() + " content " + activity.findViewById(android.R.id.tabcontent));
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		LocalActivityManager lam = activity.getLocalActivityManager();
		try {
			android.view.Window w = lam.startActivity("X", new android.content.Intent(activity, FolderPickActivity.class));
			System.out.println("window " + w + " act " + lam.getActivity("X"));
		} catch (Throwable t) { t.printStackTrace(System.out); }
		assertNotNull(lam.getActivity("TAB1"));
		System.out.println("current " + lam.getCurrentActivity());
	}
}
