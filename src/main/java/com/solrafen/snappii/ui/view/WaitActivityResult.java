package com.solrafen.snappii.ui.view;

/**
 * A view that started an activity and takes its result.
 */
public interface WaitActivityResult {

    /**
     * Takes the result of the activity this view started, packed in an SBundle.
     */
    boolean onActivityResult(SBundle bundle);
}
