/*
 * A control built from just a control id, with no further settings.
 */
package com.solrafen.snappii.config.controls;

public class CommunityQuestionControl extends SnappiiButton {
    public CommunityQuestionControl(String controlId) {
        setControlId(controlId);
    }
}
