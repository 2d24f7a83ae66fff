/*
 * Shows how to sign into the selected provider and offers Back and Connect buttons that report to
 * the activity as CloudSyncEvent values. Button enabled states and the Connect label are saved and
 * restored through the instance state bundle, and the provider texts are refreshed each time y()
 * runs. The fragment is registered with EventBus between e() and f(), so sign-in results can
 * re-enable the buttons.
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.lib.cloud.ProviderRegistry;
import com.app.lib.cloud.ProviderRole;
import com.app.lib.cloud.SignInEvent;
import com.app.common.providers.ProviderNames;
import com.onegravity.sudoku10k.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This fragment is shown after the user has selected a provider that he or she doesn't currently have signed in.
 * It shows the instructions on how to sign into the provider. The button at the bottom takes this action.
 */
public class InstructionsFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button backButton;
    private Button connectButton;
    private TextView titleView;
    private TextView descView;
    private ViewGroup providerChangeContainer;
    private TextView providerChangeDesc;

    @Override
    public final View a(LayoutInflater inflater, Bundle savedInstanceState) {
        // inflate layout
        rootView = inflater.inflate(R.layout.cloudsync_instructions, null);
        backButton = (Button) rootView.findViewById(R.id.button1);
        connectButton = (Button) rootView.findViewById(R.id.button2);

        backButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);

        // restore state
        if (savedInstanceState != null) {
            boolean enabled = savedInstanceState.getBoolean("mButton1.isEnabled");
            backButton.setEnabled(enabled);

            enabled = savedInstanceState.getBoolean("mButton2.isEnabled");
            connectButton.setEnabled(enabled);

            String text = (String) savedInstanceState.getSerializable("mButton2.getText");
            if (text != null) {
                connectButton.setText(text);
            }
        }

        titleView = (TextView) rootView.findViewById(R.id.instructions_title);
        descView = (TextView) rootView.findViewById(R.id.instructions_desc);
        providerChangeContainer = (ViewGroup) rootView.findViewById(R.id.provider_change_container);
        providerChangeDesc = (TextView) rootView.findViewById(R.id.provider_change_desc);

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (backButton != null) {
            boolean enabled = backButton.isEnabled();
            outState.putBoolean("mButton1.isEnabled", enabled);
        }

        if (connectButton != null) {
            boolean enabled = connectButton.isEnabled();
            outState.putBoolean("mButton2.isEnabled", enabled);
            outState.putSerializable("mButton2.getText", connectButton.getText().toString());
        }
    }

    @Override
    public final void e() {
        super.e();

        // Registration here is undone in f().
        EventBus.getDefault().register(this);
    }

    @Override
    public final void y() {
        super.y();

        String label = ProviderRegistry.getProviderLabel(ProviderRole.SELECTED);
        titleView.setText(label);

        String selectedName = ProviderRegistry.getProviderName(ProviderRole.SELECTED);
        // The description resource id is looked up by the selected provider's name.
        int resid = ProviderNames.INSTRUCTION_RES_IDS.get(selectedName);
        descView.setText(a(resid));

        String activeName = ProviderRegistry.getProviderName(ProviderRole.ACTIVE);
        // The change notice appears only when both providers have names and the names differ. For
        // example, active GOOGLE_DRIVE and selected ONE_DRIVE show a text built from the active
        // label and then the selected label, while equal or missing names hide it with GONE.
        boolean differentProviders = selectedName != null && activeName != null && !selectedName.equals(activeName);
        providerChangeContainer.setVisibility(differentProviders ? View.VISIBLE : View.GONE);
        if (differentProviders) {
            String oldLabel = ProviderRegistry.getProviderLabel(ProviderRole.ACTIVE);
            String newLabel = ProviderRegistry.getProviderLabel(ProviderRole.SELECTED);
            providerChangeDesc.setText(getString(R.string.instructions_change_desc, oldLabel, newLabel));
        }
    }

    @Override
    public final void f() {
        super.f();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1: // back
                // Each button disables itself before sending, so a second tap cannot send the
                // event twice.
                v.setEnabled(false);
                EventBus.getDefault().d(CloudSyncEvent.INSTRUCTIONS_BACK);
                break;
            case R.id.button2: // connect
                v.setEnabled(false);
                // The label switches to the connecting text until a SignInEvent resets it.
                updateConnectButton(true);
                EventBus.getDefault().d(CloudSyncEvent.INSTRUCTIONS_CONNECT);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignInEvent event) {
        // A successful sign-in keeps both buttons disabled, since the activity moves on to
        // Connected. A failed one re-enables them, restores the Connect label and shows any
        // message in a short Snackbar.
        boolean enabled = !event.getStatus().isSignedIn();

        if (backButton != null)
            backButton.setEnabled(enabled);

        if (connectButton != null)
            connectButton.setEnabled(enabled);

        updateConnectButton(false);

        if (enabled && event.getMessage() != null) {
            Snackbar.make(rootView, event.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void updateConnectButton(boolean connecting) {
        if (connectButton != null) {
            connectButton.setText(a(connecting ? R.string.button_connecting : R.string.button_connect));
        }
    }

}
