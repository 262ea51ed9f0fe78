/*
 * Requests the app config for one branch and one user from the server. createServerCommand builds
 * a GetAppConfigCommand through the nested builder, setting the user, device type, device id, and
 * production or development mode from appBranch. requestAppVersionFromServer asks the requestor
 * for the version of that same branch. The superclass always receives true as its fourth
 * constructor argument.
 */
package com.solrafen.snappii.application.configloader;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.util.Map;

public class BranchedServerConfigProvider extends ServerConfigProvider {

    private int appBranch;
    private UserLoginInfo userLoginInfo;

    public BranchedServerConfigProvider(NewSnappiiRequestor requestor,
                                        long appDbId,
                                        String iTunesVersion,
                                        UserLoginInfo userLoginInfo,
                                        int appBranch) {
        super(requestor, appDbId, iTunesVersion, true);
        this.userLoginInfo = userLoginInfo;
        this.appBranch = appBranch;
    }

    @NonNull
    @Override
    @WorkerThread
    protected GetAppConfigCommand createServerCommand() {
        // The user id comes from the login info given at construction. If that user id is -1 on
        // the production branch, buildCommand throws.
        BranchedConfigRequestBuilder builder = new BranchedConfigRequestBuilder(getAppDbId())
                .setUserId(userLoginInfo.getID())
                .setDeviceType(Utils.getDeviceType())
                .setDeviceId(Utils.getDeviceId());
        // branch 2 is production
        if (appBranch == 2) {
            builder.production();
        } else {
            builder.development();
        }
        return builder.buildCommand();
    }

    @NonNull
    @Override
    @WorkerThread
    protected ConfigVersion requestAppVersionFromServer() throws IOException {
        return getRequestor().getAppVersion(getAppDbId(), appBranch);
    }

    /**
     * The builder is generic over its own type, so setters inherited from the base builder keep
     * returning this subclass and the chain can end in production() or development(). getThis
     * supplies that typed self reference.
     */
    private static class BranchedConfigRequestBuilder extends GetAppConfigCommand.Builder<BranchedConfigRequestBuilder> {

        private boolean isProductionVersion = false;
        /**
         * The value -1 marks that no user id has been set. Only production mode rejects it.
         */
        private long userId = -1;

        public BranchedConfigRequestBuilder(long appId) {
            super(appId);
        }

        @NonNull
        public BranchedConfigRequestBuilder production() {
            isProductionVersion = true;
            return getThis();
        }

        @NonNull
        public BranchedConfigRequestBuilder development() {
            isProductionVersion = false;
            return getThis();
        }

        @NonNull
        public BranchedConfigRequestBuilder setUserId(long userId) {
            this.userId = userId;
            return getThis();
        }

        @NonNull
        @Override
        public GetAppConfigCommand buildCommand() {
            // Development requests may go out with userId -1. Production ones may not.
            if (isProductionVersion) {
                if (userId == -1) {
                    throw new IllegalStateException("User Id must be specified and > -1");
                }
            }

            GetAppConfigCommand command = super.buildCommand();
            Map<String, Object> params = command.getParams();
            params.put("codeVersion", NewSnappiiRequestor.CODE_VERSION);
            // Each command carries exactly one of the two flags: "production" or "forSnappii".
            if (isProductionVersion) {
                params.put("production", true);
            } else {
                params.put("forSnappii", true);
            }
            // The user id is sent in both modes, including -1 in development.
            params.put("userId", userId);
            return command;
        }

        @NonNull
        @Override
        public BranchedConfigRequestBuilder getThis() {
            return this;
        }

        @Override
        protected String getAppState() {
            // This builder supplies no app state. Branch selection is carried by the production or
            // forSnappii flag instead.
            return null;
        }
    }
}
