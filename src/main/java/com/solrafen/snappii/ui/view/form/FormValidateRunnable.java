/*
 * Decides whether a submit attempt goes ahead. It stops if a submission is already running and
 * asks for login when registration is required. Otherwise it validates the form and either submits
 * at once or first checks OAuth asynchronously. On the OAuth path, control passes to
 * FormOAuthCallback, which later submits or restarts OAuth.
 */
package com.solrafen.snappii.ui.view.form;

import android.app.Activity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.FullScreenProgressDialog;
import com.solrafen.snappii.utils.Utils;

class FormValidateRunnable implements Runnable {
    final FormSubmitRecalcRunnable recalcRunnable;

    FormValidateRunnable(final FormSubmitRecalcRunnable recalcRunnable) {
        this.recalcRunnable = recalcRunnable;
    }

    @Override
    public void run() {
        if (recalcRunnable.formView.formSubmissionInProgress) {
            return;
        }

        //check registration
        PurchaseConfig purchaseConfig = SnappiiApplication.getConfig().getPurchaseConfig();
        // The login prompt applies only when all of these hold: the control is not a login
        // control, registration is enforced, a subscription is purchased and no user is logged in.
        // If no listener is set, the attempt is dropped.
        if (!(recalcRunnable.formView.getControl() instanceof LoginControl)
                && purchaseConfig != null && purchaseConfig.isEnforceRegistration() && PurchaseHelper.isSubscriptionPurchased()
                && SnappiiApplication.getInstance().getUserInfo().equals(UserLoginInfo.EMPTY_USER)) {
            if (recalcRunnable.formView.needLoginListener != null) {
                recalcRunnable.formView.needLoginListener.needLogin();
            }
            return;
        }
        final ValidationResult validationResult = recalcRunnable.formView.formValidate();
        // Only status 0 continues; any other status shows the validation error instead of
        // submitting.
        if (validationResult.getStatus() == 0) {
            Integer oAuthDatasourceId = OAuthHelper.getOAuthDatasourceId(recalcRunnable.formView.control);
            // With no network, a form that needs OAuth skips the check and submits directly.
            if (oAuthDatasourceId != null && Utils.isNetworkConnected()) {
                // The view's context must be an Activity, or this cast fails.
                final FullScreenProgressDialog progressDialog = FullScreenProgressDialog.show((Activity) recalcRunnable.formView.getContext());
                NewSnappiiRequestor.getSharedInstance().verifyOAuth(oAuthDatasourceId, new FormOAuthCallback(this, progressDialog, oAuthDatasourceId));
            } else {
                recalcRunnable.formView.startSubmit(recalcRunnable.formActions);
            }
        } else {
            recalcRunnable.formView.showValidationError(validationResult);
        }
    }
}
