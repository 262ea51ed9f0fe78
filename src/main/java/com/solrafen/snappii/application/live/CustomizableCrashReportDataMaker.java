/*
 * Adds custom keys to Firebase Crashlytics reports describing the current user, the app and the
 * customized-app state. make() first writes the user identity and app id. It then writes template
 * and customized-app details, only for the parts that are present. Last, it writes the branch
 * taken from the load request.
 */
package com.solrafen.snappii.application.live;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.config.UserLoginInfo;

public class CustomizableCrashReportDataMaker implements CrashReportDataMaker {
    private final CustomizedAppModule appModule;
    private final AppLoadRequest appLoadRequest;
    /**
     * The info may be null, and then every template and customized key is skipped by make.
     */
    private final CustomizedAppInfo customizedAppInfo; //may be null!

    public CustomizableCrashReportDataMaker(CustomizedAppModule appModule, AppLoadRequest appLoadRequest, CustomizedAppInfo customizedAppInfo) {
        this.appModule = appModule;
        this.appLoadRequest = appLoadRequest;
        this.customizedAppInfo = customizedAppInfo;
    }

    @Override
    public void make() {
        // default app info data -------------------------------------------------------------------
        UserLoginInfo userLoginInfo = appModule.getUserCredentialsProvider().getUserInfo();
        // The user info is used without a null check, so the credentials provider must already
        // hold a user before make is called.
        String userEmail = userLoginInfo.getEmail();
        String userName = userLoginInfo.getName();
        // The numeric id is turned into a string because setUserId takes a String.
        String userId = String.valueOf(userLoginInfo.getID());

        FirebaseCrashlytics.getInstance().setCustomKey("AppId", appModule.getAppId());
        FirebaseCrashlytics.getInstance().setCustomKey("isCustomizedApp", appModule.isCustomizedApp());

        FirebaseCrashlytics.getInstance().setUserId(userId);
        FirebaseCrashlytics.getInstance().setCustomKey("userEmail", userEmail);
        FirebaseCrashlytics.getInstance().setCustomKey("userName", userName);

        // fill template data ----------------------------------------------------------------------
        if (customizedAppInfo != null) {
            // These keys are written only when the template info exists. With null info, this call
            // does not set them.
            FirebaseCrashlytics.getInstance().setCustomKey("TemplateVersion", customizedAppInfo.getVersion());
            FirebaseCrashlytics.getInstance().setCustomKey("iTunesVersion", customizedAppInfo.getITunesVersion());

            CustomizedApp customizedApp = customizedAppInfo.getCustomizedApp();
            if (customizedApp != null) {
                // String.valueOf is applied to each value, so a null expiration date or user type
                // is recorded as the text "null" instead of failing.
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedAppDbId", String.valueOf(customizedApp.getAppDbId()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsActive", String.valueOf(customizedApp.isActive()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsExpired", String.valueOf(customizedApp.isExpired()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsOwner", String.valueOf(customizedApp.isOwner()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedIsTrial", String.valueOf(customizedApp.isTrial()));
                FirebaseCrashlytics.getInstance().setCustomKey("CustomizedExpirationDate", String.valueOf(customizedApp.getExpirationDate()));
                FirebaseCrashlytics.getInstance().setCustomKey("UserType", String.valueOf(customizedApp.getUserType()));

                // The development and production apps are each checked on their own. Their keys
                // are written only for whichever is present.
                if (customizedApp.getDevelopmentApp() != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("DevAppDbId", String.valueOf(customizedApp.getDevelopmentApp().getAppDbId()));
                    FirebaseCrashlytics.getInstance().setCustomKey("DevAppHasDraft", String.valueOf(customizedApp.getDevelopmentApp().isHasDraft()));
                    FirebaseCrashlytics.getInstance().setCustomKey("DevAppName", String.valueOf(customizedApp.getDevelopmentApp().getName()));
                }
                if (customizedApp.getProductionApp() != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("ProdAppDbId", String.valueOf(customizedApp.getProductionApp().getAppDbId()));
                    FirebaseCrashlytics.getInstance().setCustomKey("ProdAppHasDraft", String.valueOf(customizedApp.getProductionApp().isHasDraft()));
                    FirebaseCrashlytics.getInstance().setCustomKey("ProdAppName", String.valueOf(customizedApp.getProductionApp().getName()));
                }
            }
        }

        // fill app load request data ---------------------------------------------------------------
        // branch 2 is production
        String branchStr = appLoadRequest.getBranch() == 2 ? "Production" : "Development";
        // Any branch value other than 2 is reported as "Development", including 0.
        FirebaseCrashlytics.getInstance().setCustomKey("Branch", branchStr);
    }
}
