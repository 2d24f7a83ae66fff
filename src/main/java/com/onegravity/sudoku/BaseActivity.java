/*
 * Shared base for the app's activities that tracks lifecycle flags, launches a follow-up activity
 * at most once, and handles runtime permission requests. resumed is toggled in onResume and
 * onPause and, together with launched, gates launchActivity, so a second call or a call while
 * paused does nothing. requestPermission marks a request as in progress, a flag saved in
 * onSaveInstanceState and restored in onCreate. It then either asks the system or, if a denial is
 * recorded in preferences, posts DENIED directly. onRequestPermissionsResult turns the system's
 * answer into PermissionEvent objects passed to the default EventBus.
 */
package com.onegravity.sudoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.common.lib.utils.IoUtils;
import com.onegravity.sudoku10k.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionStatus.DENIED;
import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionStatus.GRANTED;
import static com.onegravity.sudoku.BaseActivity.PermissionEvent.PermissionStatus.RATIONALE;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * One static instance, shared by every activity of this type, is passed to the default
     * EventBus on each resume; EventSubscriber has no members.
     */
    private static final EventSubscriber subscriber = new EventSubscriber();

    private boolean resumed;

    private boolean launched;

    /**
     * Atomic so requestPermission can test and claim it in one getAndSet step; it is set back to
     * false only by clearRequestInProgress, which runs on a GRANTED result.
     */
    private AtomicBoolean requestInProgress = new AtomicBoolean();

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        IoUtils.beforeCreate(this);
        super.onCreate(savedInstanceState);

        // A fresh or recreated instance may launch again.
        launched = false;

        IoUtils.onActivityCreated(this, true);

        // Restores the in-progress flag so a request still pending before recreation is not issued
        // a second time.
        if (savedInstanceState != null)
        {
            boolean requestPermissionsInProcess = savedInstanceState.getBoolean("mRequestPermissionsInProcess", false);
            requestInProgress.set(requestPermissionsInProcess);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        EventBus.getDefault().d(subscriber);
        this.resumed = true;
    }

    @Override
    protected void onPause()
    {
        // From here until the next onResume, any launchActivity runnable returns without starting
        // anything.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        IoUtils.releaseViews(this, R.id.root_layout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("mRequestPermissionsInProcess", requestInProgress.get());
        super.onSaveInstanceState(outState);
    }

    /**
     * Helper method to add fragments to activities
     */
    protected final void addFragmentAt(int position, DialogFragment fragment)
    {
        // Position 3 gives the tag "FRAGMENT3", so each position holds at most one dialog.
        String tag = "FRAGMENT" + position;
        addFragment(tag, fragment);
    }

    /**
     * Helper method to add fragments to activities
     */
    protected final void addFragment(String tag, DialogFragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment oldFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        // If a fragment with that tag is already present, the new one is dropped rather than
        // swapped in, which keeps duplicate dialogs off screen.
        if (oldFragment == null)
        {
            fragment.show(fragmentManager.beginTransaction(), tag);
        }
    }

    /**
     * Helper method to launch activities
     *
     * @param activityClass The class of the activity to be launched
     */
    protected final void launchActivity(final Class<? extends Activity> activityClass)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The check and the setting of launched happen together under the lock, so only
                // the first runnable to reach this point starts the activity and finishes this
                // one.
                synchronized (activityClass)
                {
                    if (launched || !resumed)
                    {
                        return;
                    }
                    launched = true;
                }

                Intent intent = new Intent(BaseActivity.this, activityClass);
                startActivity(intent);
                IoUtils.afterLaunch(BaseActivity.this);
                finish();
            }
        });
    }


    // ******************************************** Permissions *********************************************

    /**
     * Check if a permission is already granted.
     */
    protected final boolean hasPermission(final String permission)
    {
        return (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This flag keeps track of permission requests.
     */
    protected final boolean isRequestInProgress()
    {
        return requestInProgress.get();
    }

    /**
     * Clear requestInProgress flag
     */
    protected final void clearRequestInProgress()
    {
        requestInProgress.set(false);
    }

    /**
     * Request a permission.
     *
     * @return true if the permission was requested or a previous denial was reported
     */
    protected final boolean requestPermission(final String permission)
    {
        if (IoUtils.supportsRuntimePermissions())
        {
            // hasPermission runs first, so an already granted permission never sets the flag.
            // After that, getAndSet both tests and claims the flag: a pending request makes it
            // return false, and otherwise the flag stays true for this request.
            if (hasPermission(permission) || requestInProgress.getAndSet(true))
            {
                // don't request the permission if we already have it or if it is in progress
                return false;
            }

            // The denial is stored as a boolean under "PREFERENCE_PERMISSION_DENIED" plus the
            // permission name in a private preferences file. When it is set, the system dialog is
            // skipped and DENIED is posted at once, still returning true.
            if (!isPermissionDenied(permission))
            {
                requestPermissions(
                        new String[] { permission },
                        PERMISSION_REQUEST_CODE);
                return true;
            }
            else
            {
                // the permission was denied before
                PermissionEvent.postResult(DENIED, permission);
                return true;
            }
        }
        // Platforms without runtime permissions get false and no event.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        // Results for other request codes are ignored; 662 is used only by requestPermission.
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            for (int i = 0, len = permissions.length; i < len; i++)
            {
                // permissions and grantResults are read in parallel by index, and one event is
                // posted for each entry.
                switch (grantResults[i])
                {
                    case PackageManager.PERMISSION_GRANTED:
                    {
                        clearRequestInProgress();
                        PermissionEvent.postResult(GRANTED, permissions[i]);
                        break;
                    }
                    case PackageManager.PERMISSION_DENIED:
                    {
                        String permission = permissions[i];
                        // RATIONALE is posted only when the system says a rationale should be
                        // shown and no earlier denial is recorded. For example, a first refusal
                        // with the rationale flag true gives RATIONALE, while a recorded denial
                        // gives DENIED in either case.
                        boolean showRationale = shouldShowRequestPermissionRationale(permission) && !isPermissionDenied(permission);
                        PermissionEvent.postResult(showRationale ? RATIONALE : DENIED, permission);
                        break;
                    }
                }
            }
        }
    }

    private boolean isPermissionDenied(String permission)
    {
        final SharedPreferences settings = getSharedPreferences("CloudSyncActivity.class", Context.MODE_PRIVATE);
        return settings.getBoolean("PREFERENCE_PERMISSION_DENIED" + permission, false);
    }

    public static final class EventSubscriber
    {
    }

    private static final int PERMISSION_REQUEST_CODE = 662;

    /**
     * Carries one PermissionStatus code together with the permission it refers to; instances are
     * created only through postResult.
     */
    public static final class PermissionEvent
    {
        private final int result;
        private final String permission;

        private PermissionEvent(final int result,
                final String permission)
        {
            this.result = result;
            this.permission = permission;
        }

        public final int getResult()
        {
            return result;
        }

        public final String getPermission()
        {
            return permission;
        }

        static void postResult(int result, String permission)
        {
            EventBus.getDefault().e(new PermissionEvent(result, permission));
        }

        /**
         * Int constants 1 to 3 rather than an enum; values returns a copy, so callers cannot
         * change the shared array.
         */
        public static final class PermissionStatus
        {
            public static final int GRANTED = 1;
            public static final int RATIONALE = 2;
            public static final int DENIED = 3;
            private static final int[] allStatuses = new int[] { GRANTED, RATIONALE, DENIED };

            public static int[] values()
            {
                return allStatuses.clone();
            }

            protected PermissionStatus() { }
        }
    }
}
