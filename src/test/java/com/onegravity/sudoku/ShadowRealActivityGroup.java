package com.onegravity.sudoku;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host part: lets ActivityGroup run its own code (its embedded activities through
 * LocalActivityManager) instead of Robolectric's stand-in. Registered in robolectric.properties.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowManagedDialogActivity {
}
