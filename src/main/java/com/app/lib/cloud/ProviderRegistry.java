package com.app.lib.cloud;

import android.app.Activity;
import android.content.Intent;

import com.app.lib.storage.ProviderNames;
import com.app.lib.dropbox.DropboxProvider;
import com.app.lib.googledrive.GoogleDriveProvider;
import com.app.lib.onedrive.OneDriveProvider;
import com.app.lib.util.Logger;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.Settings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Keeps track of all the registered cloud providers and of which provider holds which role
 * (the <em>selected</em> and the <em>active</em> provider).  Also signs providers in and out and
 * tracks their in/out state.</p>
 */
public final class ProviderRegistry {
    private static Map<String, CloudProvider> providersByName = new ConcurrentHashMap<>();
    private static Map<ProviderRole, CloudProvider> providersByRole;

    static {
        register(DropboxProvider.getInstance());
        register(GoogleDriveProvider.getInstance());
        register(OneDriveProvider.getInstance());
    }

    /**
     * The first provider registered under a name keeps it; later ones with the same name are
     * ignored.
     */
    private static void register(final CloudProvider provider) {
        final String providerName = provider.getName();
        if (!providersByName.containsKey(providerName))
            providersByName.put(providerName, provider);
    }

    /**
     * Roles are restored from Settings on first use. A stored name with no registered provider
     * leaves that role empty.
     */
    private static void ensureLoaded() {
        if (providersByRole == null) {
            providersByRole = new HashMap<>();
            String providerName = Settings.getString(Setting.CLOUD_SYNC_PROVIDER_ACTIVE);
            CloudProvider provider = providersByName.get(providerName);
            if (provider != null)
                providersByRole.put(ProviderRole.ACTIVE, provider);
            providerName = Settings.getString(Setting.CLOUD_SYNC_PROVIDER_SELECTED);
            provider = providersByName.get(providerName);
            if (provider != null)
                providersByRole.put(ProviderRole.SELECTED, provider);
        }
    }

    /**
     * Gets the stable, persistable name of the provider.
     *
     * @param role the provider type
     * @return the name of the designated provider, or {@code null} if none is designated
     */
    public static String getProviderName(ProviderRole role) {
        ensureLoaded();
        final CloudProvider provider = providersByRole.get(role);
        return provider != null ? provider.getName() : null;
    }

    /**
     * Gets the user-visible name of the provider.
     *
     * @param role the provider type
     * @return the label of the designated provider, or {@code null} if none is designated
     */
    public static String getProviderLabel(ProviderRole role) {
        ensureLoaded();
        final CloudProvider provider = providersByRole.get(role);
        String label = null;
        if (provider != null) {
            String name = provider.getName();
            int labelId = ProviderNames.labelResIds.get(name);
            label = SudokuApplication.getInstance().getString(labelId);
        }
        return label;
    }

    /**
     * Designates the provider the user has selected for sign-in.
     *
     * @param name the new selected provider
     * @see #isSameProvider(ProviderRole, ProviderRole)
     */
    public static void selectProviderByName(String name) { setProvider(ProviderRole.SELECTED, providersByName.get(name)); }

    /**
     * Makes the active provider the selected one as well.
     */
    public static void selectActiveProvider() {
        ensureLoaded();
        CloudProvider provider = providersByRole.get(ProviderRole.ACTIVE);
        // With no active provider, SELECTED is left as it was.
        if (provider != null)
            setProvider(ProviderRole.SELECTED, provider);
    }

    /**
     * <p>Determines if two roles are held by the same provider, compared by name.  If neither role
     * has a provider, they count as the same.</p>
     *
     * @param role1 the first provider type
     * @param role2 the second provider type
     * @return whether the designated providers are the same
     */
    public static boolean isSameProvider(ProviderRole role1, ProviderRole role2) {
        ensureLoaded();
        final CloudProvider provider1 = providersByRole.get(role1), provider2 = providersByRole.get(role2);
        return provider1 == provider2 || (provider1 != null && provider2 != null && provider1.getName().equals(provider2.getName()));
    }

    /**
     * @return the active provider, or {@code null} if none is designated
     */
    public static CloudProvider getActiveProvider() {
        ensureLoaded();
        return providersByRole.get(ProviderRole.ACTIVE);
    }

    /**
     * Persisting the name lets ensureLoaded restore the role after a restart. A null provider
     * clears both the role and the stored setting.
     */
    static void setProvider(ProviderRole role, CloudProvider provider) {
        ensureLoaded();
        final Setting setting = role == ProviderRole.ACTIVE ? Setting.CLOUD_SYNC_PROVIDER_ACTIVE : Setting.CLOUD_SYNC_PROVIDER_SELECTED;
        if (provider != null) {
            providersByRole.put(role, provider);
            Settings.putString(setting, provider.getName(), true);
        } else {
            providersByRole.remove(role);
            Settings.remove(setting, true);
        }
    }

    /**
     * Compared by name, so any instance with the same name counts as holding the role.
     */
    static boolean isRoleProvider(CloudProvider provider, ProviderRole role) {
        ensureLoaded();
        String providerName = provider.getName();
        CloudProvider roleProvider = providersByRole.get(role);
        return roleProvider != null && providerName.equals(roleProvider.getName());
    }

    // -- Life cycle, etc.

    private static Collection<CloudProvider> getAllProviders() {
        // Holds only providers that have a role. A provider holding both ACTIVE and SELECTED
        // appears twice.
        ensureLoaded();
        return providersByRole.values();
    }

    public static void onCreate() { for (CloudProvider provider : getAllProviders()) {
    } }

    public static void onStart() { for (CloudProvider provider : getAllProviders()) {
    } }

    public static void onStop() { for (CloudProvider provider : getAllProviders()) {
    } }

    /**
     * A provider holding both roles is asked twice. For Dropbox the second call does nothing,
     * because the first one cleared the signing-in flag through its callback.
     */
    public static void completePendingSignIns() {
        for (CloudProvider provider : getAllProviders())
            provider.completePendingSignIn();
    }

    public static void onPause() { for (CloudProvider provider : getAllProviders()) {
    } }

    public static void onDestroy() { for (CloudProvider provider : getAllProviders()) {
    } }

    public static void onResume() { for (CloudProvider provider : getAllProviders()) {
    } }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The first provider that claims the result ends the loop, so later providers never see
        // it.
        for (CloudProvider provider : getAllProviders()) {
            if (provider.onActivityResult(activity, requestCode, resultCode, data))
                return true;
        }
        return false;
    }

    // -- Sign-in & sign-out

    public static void autoSignIn(final Activity activity) {
        // Only a silent sign-in is tried, and only when an active provider exists and is neither
        // signed in nor signing in.
        if (getProviderName(ProviderRole.ACTIVE) != null && !isSignedIn(ProviderRole.ACTIVE) && !isSigningIn(ProviderRole.ACTIVE)) {
            try {
                signInProvider(activity, ProviderRole.ACTIVE, false);
            } catch (Exception e) {
                e.getMessage();
                Logger.error("appsync");
            }
        }
    }


    /**
     * Does nothing when no provider holds the role.
     */
    public static void signInProvider(Activity activity, ProviderRole role, boolean interactive) {
        ensureLoaded();
        CloudProvider provider = providersByRole.get(role);
        if (provider != null)
            provider.signIn(activity, interactive);
    }

    public static boolean isSigningIn(ProviderRole role) {
        ensureLoaded();
        CloudProvider provider = providersByRole.get(role);
        return provider != null ? provider.isSigningIn() : false;
    }

    public static boolean isSignedIn(ProviderRole role) {
        ensureLoaded();
        CloudProvider provider = providersByRole.get(role);
        return provider != null ? provider.isSignedIn() : false;
    }

    /**
     * Does nothing when no provider holds the role.
     */
    public static void signOutProvider (final ProviderRole role) {
        ensureLoaded();
        CloudProvider provider = providersByRole.get(role);
        if (provider != null)
            provider.signOut();
    }
}
