package com.solrafen.snappii.navigation;

import com.solrafen.snappii.ui.view.form.FormResult;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens and closes the app's screens: a screen is the control whose id its form value holds.
 * The activity that shows the screens is the host.
 */
public class FormManager {

    public interface Host {

        /**
         * Shows the control of the value on top; the result template says what a result from it
         * is for (null when none is expected).
         */
        void openForm(SFormValue value, FormResult resultTemplate);

        /**
         * Closes the top screen; with saveResult its value goes back to the screen below.
         */
        void closeForm(SFormValue value, boolean saveResult);
    }

    /**
     * Null until an activity registers; pushes and pops made meanwhile are dropped without notice.
     */
    private Host host;

    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * Forgets the host when it is this one (a reloaded app's new activity may already be the host).
     */
    public void clearHost(Host host) {
        // The identity check keeps an old activity that is going away from clearing the one that
        // replaced it.
        if (this.host == host) {
            this.host = null;
        }
    }

    public void pushForm(SFormValue value) {
        pushForm(value, null);
    }

    /**
     * With no host the request is silently lost, so callers cannot tell whether the screen opened.
     */
    public void pushForm(SFormValue value, FormResult resultTemplate) {
        if (host != null) {
            host.openForm(value, resultTemplate);
        }
    }

    public void popForm(SFormValue value, boolean saveResult) {
        if (host != null) {
            host.closeForm(value, saveResult);
        }
    }
}
