package com.app.lib.cloud;

/**
 * A single provider may hold both roles at once.
 */
public enum ProviderRole {
    /**
     * Represents the provider currently active in the app, either signed in, or not.
     */
    ACTIVE,

    /**
     * Represents the provider the user has selected for sign-in.
     */
    SELECTED
}
