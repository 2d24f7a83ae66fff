package com.onegravity.sudoku;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host part: lets TabActivity use the TabHost of its own layout instead of Robolectric's stand-in.
 * Registered in robolectric.properties.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
