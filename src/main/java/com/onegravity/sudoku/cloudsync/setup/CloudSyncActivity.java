/*
 * Runs a cloud provider setup flow as a small state machine in which the step field records the
 * current screen, and showSettings, showInstructions and showConnected each swap in the matching
 * fragment and update step. Fragment clicks reach the activity as CloudSyncEvent values through
 * EventBus, sign-in results arrive as SignInEvent, and the GET_ACCOUNTS permission flow arrives as
 * PermissionEvent and PermissionDeniedActionEvent. Lifecycle callbacks are forwarded to
 * ProviderRegistry. Step is saved and restored across recreation, so the flow resumes at the
 * matching screen.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.lib.cloud.ProviderRegistry;
import com.app.lib.cloud.ProviderRole;
import com.app.lib.cloud.SignInEvent;
import com.soltevik.core.dialog.AccountsPermissionDeniedDialog;
import com.soltevik.core.dialog.PickAnotherPermissionDeniedDialog;
import com.app.lib.googledrive.GoogleDriveProvider;
import com.app.lib.onedrive.OneDriveProvider;
import com.app.common.permissions.PermissionDeniedActionEvent;
import com.app.common.util.LayoutHelper;
import com.app.common.util.Logger;
import com.onegravity.sudoku.BaseActivity;
import com.onegravity.sudoku10k.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudSyncActivity extends BaseActivity {

    // saved instance state key for the current step
    private static final String STEP_KEY = "mStep";

    // request code for the app details settings screen
    private static final int SETTINGS_REQUEST_CODE = 456;

    // the separate screens in the cloud provider setup flow
    enum Step {
        Settings,
        Request_Permission,
        Instructions,
        Connecting,
        Connected
    }

    /**
     * Non-null once onCreate has finished; onSaveInstanceState relies on that when it calls
     * step.name().
     */
    private Step step;

    /**
     * Kept so the permission-denied handler can call updateNextButton on it; it is null if
     * replaceFragment failed to create the fragment.
     */
    private CloudSyncSetupFragment settingsFragment;
    private Fragment instructionsFragment;
    private Fragment connectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutHelper.setContentView(this, R.layout.generic_fragment_layout, R.layout.generic_fragment_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(STEP_KEY);
            try {
                // valueOf throws for a null name (no saved key) as well as for an unknown one;
                // both cases are caught and leave step null.
                step = Step.valueOf(name);
            } catch (Exception e) {
                // invalid or missing value, the default step is used below
            }
        }

        if (step == null) {
            step = Step.Settings;
        }

        // Connecting is restored as the instructions screen, so a sign-in interrupted by
        // recreation shows the connect page again. Request_Permission is shown with animate true,
        // which reruns the permission check in showInstructions.
        switch (step) {
            case Settings:
            default:
                showSettings(false);
                break;
            case Connected:
                showConnected();
                break;
            case Instructions:
                showInstructions(false);
                break;
            case Request_Permission:
                showInstructions(true);
                break;
            case Connecting:
                showInstructions(false);
                break;
        }

        ProviderRegistry.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        ProviderRegistry.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ProviderRegistry.onResume();

        // Registration comes before completePendingSignIns, so the subscriber methods are
        // registered while pending sign-ins complete; onPause undoes it.
        EventBus.getDefault().register(this);
        ProviderRegistry.completePendingSignIns();

        // only continue if no sign-in into the selected or the active provider is in progress
        boolean isSigningInSelected = ProviderRegistry.isSigningIn(ProviderRole.SELECTED);
        boolean isSigningInActive = ProviderRegistry.isSigningIn(ProviderRole.ACTIVE);
        // Two cases resume here. After returning from the app settings screen (onActivityResult
        // set Request_Permission), the permission check and the instructions run again. If the
        // selected provider became signed in while on the instructions screen, the flow jumps to
        // Connected.
        if (!isSigningInSelected && !isSigningInActive) {
            if (step == Step.Request_Permission) {
                // Reset first so that, if showInstructions returns early, the step is Settings
                // rather than staying Request_Permission.
                step = Step.Settings;
                showInstructions(true);
            } else if (step == Step.Instructions && ProviderRegistry.isSignedIn(ProviderRole.SELECTED)) {
                showConnected();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ProviderRegistry.onPause();

        // unregister receiving events
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ProviderRegistry.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ProviderRegistry.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When ProviderRegistry returns true, the result is not handled further here.
        if (ProviderRegistry.onActivityResult(this, requestCode, resultCode, data))
            return;

        if (requestCode == SETTINGS_REQUEST_CODE) {
            // Android delivers onActivityResult before onResume, so onResume sees this step and
            // repeats the permission check.
            step = Step.Request_Permission;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STEP_KEY, step.name());
    }

    @Override
    public void onBackPressed() {
        // Back from either instructions step returns to the settings screen; from Settings,
        // Connecting or Connected it falls through to the default behaviour.
        if (step == Step.Instructions || step == Step.Request_Permission) {
            showSettings(true);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showSettings(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudSyncEvent event) {
        // Example: if the selected provider is the active one and is already signed in, Next skips
        // the instructions and shows Connected. A different provider, or one not signed in, leads
        // to the instructions or the permission request.
        if (event == CloudSyncEvent.SETTINGS_NEXT) {
            if (ProviderRegistry.isSameProvider(ProviderRole.ACTIVE, ProviderRole.SELECTED)
                    && ProviderRegistry.isSignedIn(ProviderRole.SELECTED)) {
                showConnected();
            } else {
                showInstructions(true);
            }

        } else if (event == CloudSyncEvent.INSTRUCTIONS_BACK) {
            showSettings(true);

        } else if (event == CloudSyncEvent.INSTRUCTIONS_CONNECT) {
            // Set before signing in so that a recreation during sign-in restores the instructions
            // screen, as handled in onCreate.
            step = Step.Connecting;
            ProviderRegistry.signInProvider(this, ProviderRole.SELECTED, true);

        } else if (event == CloudSyncEvent.CLOSE) {
            finish();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {
        // Any signed-in status shows Connected whatever the current step; other statuses are left
        // to InstructionsFragment, which re-enables its buttons.
        if (event.getStatus().isSignedIn()) {
            showConnected();
        }
    }

    private void showSettings(boolean animate) {
        // The backward slide comes in from the left. With animate false, the -1 values make
        // replaceFragment skip custom animations, as used when restoring in onCreate.
        if (animate) {
            settingsFragment = replaceFragment(CloudSyncSetupFragment.class, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            settingsFragment = replaceFragment(CloudSyncSetupFragment.class, -1, -1);
        }
        getSupportActionBar().a(false);
        step = Step.Settings;
    }

    @SuppressLint("NewApi")
    private void showInstructions(boolean animate) {
        // With animate false, both the in-progress check and the permission request are skipped;
        // onCreate uses this when restoring Instructions or Connecting.
        if (animate && isRequestInProgress())
            return;

        if (animate && !hasPermission(Manifest.permission.GET_ACCOUNTS)) {
            // If the user hasn't granted permission to inspect the accounts then request it.
            String selectedName = ProviderRegistry.getProviderName(ProviderRole.SELECTED);
            // Both provider instances are created if needed, whichever one is selected.
            GoogleDriveProvider.getInstance();
            OneDriveProvider.getInstance();
            // The permission is requested only for these two provider names, and only then does a
            // true return from requestPermission leave step and screen unchanged. The handlers
            // below call showInstructions(true) again on a grant or on Continue. In every other
            // case the instructions are shown without the permission.
            if ((selectedName.equals("GOOGLE_DRIVE") || selectedName.equals("ONE_DRIVE")) && requestPermission(Manifest.permission.GET_ACCOUNTS)) {
                return;
            }
        }

        // Instructions always slide in from the right, even when animate is false.
        instructionsFragment = replaceFragment(InstructionsFragment.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        getSupportActionBar().a(true);
        step = Step.Instructions;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PermissionEvent permissionEvent) {
        // Only GET_ACCOUNTS results are handled, and any result value not listed in the switch
        // does nothing.
        if (Manifest.permission.GET_ACCOUNTS.equals(permissionEvent.getPermission())) {
            EventBus.getDefault().f(permissionEvent);

            switch (permissionEvent.getResult()) {
                case RESULT_GRANTED:
                    showInstructions(true);
                    break;
                case RESULT_DENIED_5_TIMES:
                    addFragmentAt(124, AccountsPermissionDeniedDialog.newInstance());
                    break;
                case RESULT_DENIED_4_TIMES:
                    addFragmentAt(123, PickAnotherPermissionDeniedDialog.newInstance());
                    break;
            }
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PermissionDeniedActionEvent permissionDeniedActionEvent) {
        clearRequestInProgress();
        if (settingsFragment != null)
            settingsFragment.updateNextButton();

        if (permissionDeniedActionEvent.getAction() == PermissionDeniedActionEvent.Action.CONTINUE) {
            showInstructions(true);
        } else if (permissionDeniedActionEvent.getAction() == PermissionDeniedActionEvent.Action.NEVER_ASK_AGAIN) {
            // The flag goes into private preferences under the prefix plus the permission name,
            // and commit writes it synchronously; no screen change follows.
            getSharedPreferences("CloudSyncActivity.class", Context.MODE_PRIVATE).edit().putBoolean("PREFERENCE_PERMISSION_DENIED" + Manifest.permission.GET_ACCOUNTS, true).commit();
        } else if (permissionDeniedActionEvent.getAction() == PermissionDeniedActionEvent.Action.OPEN_SETTINGS) {
            // Opens this app's details page in the system settings; the result comes back to
            // onActivityResult with SETTINGS_REQUEST_CODE, which sets Request_Permission.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        }
    }

    private void showConnected() {
        connectedFragment = replaceFragment(ConnectedFragment.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        getSupportActionBar().a(false);
        step = Step.Connected;
    }

    /**
     * Looks up a fragment using its class's simple name as the tag; if one already exists, no
     * transaction is made and that instance is returned as is. Otherwise the class is created
     * reflectively, which needs a public no-argument constructor; on failure the error is logged
     * and null is returned. Custom animations are applied only when both enter and exit differ
     * from -1.
     */
    private <T extends Fragment> T replaceFragment(Class<T> fragmentClass, int enter, int exit) {
        String tag = fragmentClass.getSimpleName();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                Logger.log("SudokuApp", "This should never happen: " + e.getMessage());
                return null;
            } catch (IllegalAccessException e) {
                Logger.log("SudokuApp", "This should never happen: " + e.getMessage());
                return null;
            }
            FragmentTransaction tx = fm.beginTransaction();
            if (enter != -1 && exit != -1) {
                tx.setCustomAnimations(enter, exit);
            }
            tx.b(fragment, tag).c();
        }
        return (T) fragment;
    }

}
