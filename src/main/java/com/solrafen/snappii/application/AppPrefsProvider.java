/*
 * Gives a preferences object on each call to getAppPrefs.
 */
package com.solrafen.snappii.application;

import com.solrafen.snappii.preferences.AppPrefs;

public interface AppPrefsProvider {

    AppPrefs getAppPrefs();
}
