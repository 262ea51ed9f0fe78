package com.solrafen.snappii.config.controls;

/**
 * A form: pages of inputs that are validated and submitted together.
 */
public interface UniversalForm extends Control {

    enum FrameType {
        BUTTON_VIEW, FULLSCREEN_VIEW, FRAMED_VIEW
    }

    enum ActionAfterSubmit {
        CLOSE, CLEAR, RESET, NOTHING
    }

    FrameType getFrameType();
}
