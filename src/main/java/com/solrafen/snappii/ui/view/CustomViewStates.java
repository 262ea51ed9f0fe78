package com.solrafen.snappii.ui.view;

import com.oreilly_build.oreilly_build.R;

/**
 * Drawable states of the app's own: a required input that has no value yet.
 */
public class CustomViewStates {

    /**
     * Merged into a view's drawable state so that a StateListDrawable can pick its required look.
     */
    public static final int[] REQUIRED_STATE_SET = {R.attr.state_required};
}
