package com.solrafen.snappii.ui.view.form;

import java.io.Serializable;

/**
 * How a form behaves when it is shown: whether it loads its saved draft, calculates defaults,
 * refreshes manually refreshed controls, submits itself, takes a child's result, and keeps its
 * first state for a reset.
 */
public class FormBehaviourConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean needLoad;
    /**
     * Defaults are calculated unless turned off; every other flag starts off and formResult starts
     * null.
     */
    public boolean needCalcDefault = true;
    public boolean needRefreshManualControls;
    public boolean needSubmitAfterLoad;
    public boolean needProcessResult;
    public boolean needSaveInitialState;
    public FormResult formResult;
}
