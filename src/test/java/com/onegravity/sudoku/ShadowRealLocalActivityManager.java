/*
 * Keeps one activity controller per tab id and drives each embedded activity's lifecycle directly.
 * startActivity pauses the current activity when the tab changes, then either builds and resumes a
 * new activity or resumes a known one, and records the id as current. The getters read the same
 * map. The group's resume and pause reach only the current activity, while stop and destroy reach
 * all of them, and destroy also empties the map.
 */
package com.onegravity.sudoku;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part: Robolectric cannot launch embedded activities through ActivityThread, so the
 * activities of an ActivityGroup (a TabActivity's tabs) are run by Robolectric's activity
 * controllers here, with the lifecycle the group hands on. Registered in robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowRealLocalActivityManager {

	/**
	 * Insertion-ordered, so stop and destroy reach activities in the order their tabs were first
	 * started; each id is added once, when first built.
	 */
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	/**
	 * Null until the first startActivity; a lookup with a null key finds nothing, so the dispatch
	 * methods then do nothing.
	 */
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> current = activities.get(currentId);
		ActivityController<? extends Activity> controller = activities.get(id);
		// Starting the id that is already current pauses nothing.
		if (current != null && current != controller) current.pause();
		if (controller == null) {
			Class<? extends Activity> activityClass;
			try {
				// The intent must name an explicit component whose class extends Activity;
				// otherwise asSubclass throws ClassCastException.
				activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			controller = Robolectric.buildActivity(activityClass, intent);
			// an embedded window has no title or action bar of its own
			controller.get().requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Takes the new activity from created to resumed, with no saved state.
			controller.create().start().postCreate(null).resume();
			activities.put(id, controller);
		} else if (current != controller) {
			// An activity paused by an earlier switch is resumed, not rebuilt, so its state
			// survives tab changes.
			controller.resume();
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}

	/**
	 * Empty because activities are built lazily in startActivity; no saved state is kept or
	 * restored.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		ActivityController<? extends Activity> current = activities.get(currentId);
		if (current != null) current.resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		ActivityController<? extends Activity> current = activities.get(currentId);
		if (current != null) current.pause();
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> controller : activities.values()) controller.stop();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : activities.values()) controller.destroy();
		// Emptied so a later startActivity builds fresh activities instead of resuming destroyed
		// ones.
		activities.clear();
	}
}
