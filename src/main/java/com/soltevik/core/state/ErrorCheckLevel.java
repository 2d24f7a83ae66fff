/*
 * Three error-check settings. StateNotifier.setErrorCheckLevel only forwards the setting to its
 * listeners.
 */
package com.soltevik.core.state;

public enum ErrorCheckLevel
{

    DISABLED,
    ILLOGICAL,
    INCORRECT

}
