/*
 * Two callbacks an object implements to follow an activity's pause and resume.
 */
package com.solrafen.snappii.interfaces;

public interface ActivityLifecycleListener {

    void onPause();

    void onResume();
}
