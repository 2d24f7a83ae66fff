package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.app.shared.providers.ProviderNames;
import com.app.lib.cloud.ProviderRegistry;
import com.app.lib.cloud.ProviderRole;
import com.app.lib.cloud.SignInEvent;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.Settings;
import com.onegravity.sudoku10k.R;

/**
 * The fragment that lets the user configure cloud sync and pick a provider.
 */
public class CloudSyncSetupFragment extends Fragment implements View.OnClickListener, OnSettingChangeListener {

    private GeneralSetting mProviderSwitch;
    private GeneralSetting mPuzzlesSwitch;
    private GeneralSetting mSettingsSwitch;

    /**
     * Keyed by provider name from ProviderNames.providerNameById and filled on each inflate. A
     * repeated name replaces the older view.
     */
    private Map<String, ProviderSetting> mProviderSettings = new HashMap<>();

    private Button mNextButton;

    @Override
    public final View a(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied here.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.cloudsync_setup, null);

        mProviderSwitch = (GeneralSetting) root.findViewById(R.id.provider_switch);
        mProviderSwitch.setOnSettingChangeListener(this);

        mPuzzlesSwitch = (GeneralSetting) root.findViewById(R.id.provider_puzzles);
        mPuzzlesSwitch.setOnSettingChangeListener(this);

        mSettingsSwitch = (GeneralSetting) root.findViewById(R.id.provider_settings);
        mSettingsSwitch.setOnSettingChangeListener(this);

        // Every id in providerNameById must be a ProviderSetting in this layout, otherwise the
        // cast or the listener call throws.
        for (int id : ProviderNames.providerNameById.keySet()) {
            ProviderSetting providerSetting = (ProviderSetting) root.findViewById(id);
            providerSetting.setOnSettingChangeListener(this);
            String providerName = ProviderNames.providerNameById.get(id);
            mProviderSettings.put(providerName, providerSetting);
        }
        // Hidden ids are only set to GONE. If an id is also in providerNameById, it stays in
        // mProviderSettings and is still checked and enabled below.
        for (int id : ProviderNames.hiddenProviderIds.keySet()) {
            ((ProviderSetting) root.findViewById(id)).setVisibility(View.GONE);
        }

        // button2 is the Next button, and its clicks go to onClick below.
        mNextButton = (Button) root.findViewById(R.id.button2);
        mNextButton.setOnClickListener(this);

        return root;
    }

    @Override
    public final void y() {
        super.y();

        // set initial states
        mProviderSwitch.setChecked(Settings.getBoolean(Setting.CLOUD_SYNC_ENABLED));
        mPuzzlesSwitch.setChecked(Settings.getBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED));
        mSettingsSwitch.setChecked(Settings.getBoolean(Setting.CLOUD_SYNC_SETTINGS_ENABLED));

        // register for SignInEvent events so that we can update the signed-in state of the provider
        EventBus.getDefault().register(this);

        // SELECTED decides which provider is checked. ACTIVE together with its sign-in state
        // decides the connected marker. The two can name different providers.
        String selected = ProviderRegistry.getProviderName(ProviderRole.SELECTED);
        String connected = ProviderRegistry.getProviderName(ProviderRole.ACTIVE);
        boolean signedIn = ProviderRegistry.isSignedIn(ProviderRole.ACTIVE);
        for (String key : mProviderSettings.keySet()) {
            ProviderSetting setting = mProviderSettings.get(key);

            // Only the selected provider is checked. If selected is null, none is checked and Next
            // stays disabled.
            boolean checked = key.equals(selected);
            setting.setChecked(checked);

            boolean isConnected = key.equals(connected) && signedIn;
            setting.setConnected(isConnected);
        }

        // Runs last, so the enabled state and the Next button see the checked states set above.
        updateEnabledState();
    }

    /**
     * If we receive a SignInEvent event then we'll update the signed-in state
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {
        // Sign-in and sign-out statuses refresh the connected markers. Other statuses leave them as
        // they are until y() runs again.
        if (event.getStatus().isSignedIn() || event.getStatus() == SignInEvent.Status.SignedOut) {
            String connected = ProviderRegistry.getProviderName(ProviderRole.ACTIVE);
            boolean signedIn = ProviderRegistry.isSignedIn(ProviderRole.ACTIVE);
            for (String key : mProviderSettings.keySet()) {
                ProviderSetting setting = mProviderSettings.get(key);
                boolean isConnected = key.equals(connected) && signedIn;
                setting.setConnected(isConnected);
            }
        }
    }

    @Override
    public final void z() {
        super.z();
        // Pairs with the register call in y(). EventBus throws if the same subscriber registers
        // twice, so each y() needs a z() before the next one.
        EventBus.getDefault().unregister(this);
    }

    // ============================================================================================
    // This is the listener in case the user changes the state of one of the provider settings
    // ============================================================================================

    @Override
    public final void onSettingChanged(ProviderSetting2 setting, boolean isChecked) {
        int id = setting.getId();
        switch (id) {
            case R.id.provider_switch:
                Settings.putBoolean(Setting.CLOUD_SYNC_ENABLED, isChecked, true);
                // The master switch also gates the puzzles and settings switches, the providers
                // and Next.
                updateEnabledState();
                break;

            case R.id.provider_puzzles:
                Settings.putBoolean(Setting.CLOUD_SYNC_PUZZLES_ENABLED, isChecked, true);
                break;

            case R.id.provider_settings:
                Settings.putBoolean(Setting.CLOUD_SYNC_SETTINGS_ENABLED, isChecked, true);
                break;

            // These ids must be keys of providerNameById, otherwise name is null.
            case R.id.google_drive:
            case R.id.drop_box:
            case R.id.one_drive:
                // Unchecking a provider leaves the ProviderRegistry selection unchanged and only
                // affects the Next button.
                if (isChecked) {
                    String name = ProviderNames.providerNameById.get(id);
                    ProviderRegistry.selectProviderByName(name);

                    // uncheck all other providers so that only the selected one stays checked
                    for (ProviderSetting s : mProviderSettings.values()) {
                        // Compares view ids, so the separate provider views act as a single-choice
                        // group.
                        s.setChecked(s.getId() == id);
                    }
                }
                // Runs on both check and uncheck, so Next is disabled once no provider is checked.
                updateNextButton();
                break;

        }
    }

    // ============================================================================================
    // Update the enabled state of the components on this page
    // ============================================================================================

    /**
     * Update the enabled state of the components depending on the state of the master switch
     */
    private void updateEnabledState() {
        boolean isEnabled = mProviderSwitch.isChecked();

        // dependent GeneralSettings
        mPuzzlesSwitch.setEnabled(isEnabled);
        mSettingsSwitch.setEnabled(isEnabled);

        // dependent ProviderSettings
        for (ProviderSetting providerSetting : mProviderSettings.values()) {
            providerSetting.setEnabled(isEnabled);
        }

        updateNextButton();
    }

    /**
     * Update the enabled state of the "Next" button depending on whether or not a provider has
     * been selected.
     */
    final void updateNextButton() {
        // update the "Next" button depending on whether a provider was selected or not
        boolean isEnabled = mProviderSwitch.isChecked();
        // Only whether some provider is checked matters, so the first match is enough.
        ProviderSetting active = null;
        for (ProviderSetting s : mProviderSettings.values()) {
            if (s.isChecked()) {
                active = s;
                break;
            }
        }
        // Next needs both the master switch and a checked provider.
        mNextButton.setEnabled(isEnabled && active != null);
    }

    // ============================================================================================
    // Handling of "Next" button clicks
    // ============================================================================================

    @Override
    public void onClick(View v) {
        // Disabled before posting, so a second tap cannot post SETTINGS_NEXT twice. It is enabled
        // again only through updateNextButton.
        mNextButton.setEnabled(false);

        EventBus.getDefault().post(CloudSyncEvent.SETTINGS_NEXT);
    }

}
