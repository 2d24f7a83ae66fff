/*
 * Shows the final setup screen, which names the selected provider in its description. Its done
 * button disables itself and passes CloudSyncEvent.CLOSE to the default EventBus;
 * CloudSyncActivity's handler for CLOSE calls finish().
 */
package com.onegravity.sudoku.cloudsync.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.lib.cloud.ProviderRegistry;
import com.app.lib.cloud.ProviderRole;
import com.onegravity.sudoku10k.R;

import org.greenrobot.eventbus.EventBus;

/**
 * This fragment is the last in the setup flow, shown when signed into the provider.
 * This fragment has a single button which closes the activity.
 */
public class ConnectedFragment extends Fragment implements View.OnClickListener {

    private Button doneButton;

    @Override
    public final View a(LayoutInflater inflater, Bundle savedInstanceState) {
        // inflate layout
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.cloudsync_connected, null);
        doneButton = (Button) layout.findViewById(R.id.button2);
        doneButton.setOnClickListener(this);

        // The format string receives the selected provider's label from ProviderRegistry as its
        // argument.
        String description = getString(R.string.connection_established_desc, ProviderRegistry.getProviderLabel(ProviderRole.SELECTED));
        TextView descriptionView = (TextView) layout.findViewById(R.id.connection_established_desc);
        descriptionView.setText(description);

        return layout;
    }

    @Override
    public final void y() {
        super.y();

        // Re-enables the done button that onClick disabled, so it works again if the screen comes
        // back; the field is null until a() has run.
        if (doneButton != null) {
            doneButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling first stops repeated taps from sending CLOSE more than once.
        v.setEnabled(false);
        EventBus.getDefault().d(CloudSyncEvent.CLOSE);
    }

}
