package com.app.lib.cloud;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Describes the result of a sign-in attempt, modeled as an enum, and may contain a description
 * of the error.
 */
public final class SignInEvent {

    /**
     * Describes the results of the sign-in attempt.
     */
    public enum Status {
        /**
         * The sign-in attempt succeeded for the provider that was already active.
         */
        SignedIn,
        /**
         * The sign-in attempt succeeded for the active provider, which is not the selected one.
         */
        SilentlySignedIn,
        /**
         * The sign-in attempt succeeded, and the provider became the active one.
         */
        NewlySignedIn,
        /**
         * The sign-in attempt failed.
         */
        Failure,
        /**
         * The user signed out.
         */
        SignedOut;

        /**
         * @return {@code true} if the status connotes a signed in state
         */
        public final boolean isSignedIn() {
            // SilentlySignedIn is excluded because it reports the active provider while another
            // one is selected, so the user's choice is not signed in.
            return this == SignedIn || this == NewlySignedIn;
        }
    }

    private final Status status;
    /**
     * Set for Failure events, and even there it may be null; every other status carries null.
     */
    private final String message;

    /** For internal use only. */
    static void postSignedIn() { EventBus.getDefault().post(new SignInEvent(Status.SignedIn, null)); }
    /** For internal use only. */
    static void postSilentlySignedIn() { EventBus.getDefault().post(new SignInEvent(Status.SilentlySignedIn, null)); }
    /** For internal use only. */
    static void postNewlySignedIn() { EventBus.getDefault().post(new SignInEvent(Status.NewlySignedIn, null)); }
    /** For internal use only. */
    static void postFailure(final String message) { EventBus.getDefault().post(new SignInEvent(Status.Failure, message)); }
    static void postSignedOut() { EventBus.getDefault().post(new SignInEvent(Status.SignedOut, null)); }

    /**
     * Private, so every event is created by the post methods, which publish it on the default
     * EventBus.
     */
    private SignInEvent(final Status status, final String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * @return the type of sign-in event
     */
    public final Status getStatus() {
        return status;
    }

    /**
     * @return the specific error message, or {@code null}
     */
    public final String getMessage() {
        return message;
    }
}
