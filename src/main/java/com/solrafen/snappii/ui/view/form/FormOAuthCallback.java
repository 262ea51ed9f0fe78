/*
 * Handles the result of an asynchronous OAuth check started by FormValidateRunnable and closes its
 * progress dialog in every case. A result of exactly "True" lets the form submit, any other string
 * starts OAuth again for the same datasource, and a request error shows a tooltip. The form view
 * and actions are reached through the runnable that created this callback.
 */
package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.ui.view.FullScreenProgressDialog;
import com.solrafen.snappii.utils.Utils;

class FormOAuthCallback implements AsyncHandler<String> {
    final FormValidateRunnable validateRunnable;
    final FullScreenProgressDialog progressDialog;
    final Integer oAuthDatasourceId;

    FormOAuthCallback(final FormValidateRunnable validateRunnable, final FullScreenProgressDialog progressDialog, final Integer oAuthDatasourceId) {
        this.validateRunnable = validateRunnable;
        this.progressDialog = progressDialog;
        this.oAuthDatasourceId = oAuthDatasourceId;
    }

    @Override
    public void onSuccess(final String result) {
        progressDialog.dismiss();
        // The comparison is case-sensitive, so "true" also takes the OAuth branch.
        if (result.equals("True")) {
            validateRunnable.recalcRunnable.formView.startSubmit(validateRunnable.recalcRunnable.formActions);
        } else {
            validateRunnable.recalcRunnable.formView.startOAuth(oAuthDatasourceId, validateRunnable.recalcRunnable.formActions);
        }
    }

    @Override
    public void onError(final Exception e) {
        // Connection error. Show error message
        progressDialog.dismiss();
        validateRunnable.recalcRunnable.formView.showTooltip(Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"));
    }
}
