/*
 * Lists the five presentation types a control reports through getControlType.
 */
package com.solrafen.snappii.config.controls;

public enum ControlType {
    BUTTON_IMAGE, BUTTON_TEXT, FULL_SCREEN, FRAME, INVISIBLE
}
