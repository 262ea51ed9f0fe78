/*
 * Runs once recalculation on submit has finished and hands the form to FormValidateRunnable
 * through updateValue. This object keeps the form view and the actions that later steps use.
 */
package com.solrafen.snappii.ui.view.form;

import java.util.List;

import timber.log.Timber;

class FormSubmitRecalcRunnable implements Runnable {
    final FormView formView;
    final List formActions;

    FormSubmitRecalcRunnable(final FormView formView, final List formActions) {
        this.formView = formView;
        this.formActions = formActions;
    }

    @Override
    public void run() {
        Timber.d("Recalculate on submit finished");
        formView.updateValue(new FormValidateRunnable(this));
    }
}
