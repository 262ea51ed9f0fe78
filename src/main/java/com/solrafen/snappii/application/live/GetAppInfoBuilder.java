/*
 * Builds a GetAppInfoCommand and adds the app's database id and the user's id to its params, on
 * top of what the base builder's build() sets up. The command is created fresh through
 * createNewCommand.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.commands.RequestBuilder;

/**
 * Builds the request for an app's info as a user sees it.
 */
class GetAppInfoBuilder extends RequestBuilder<GetAppInfoCommand> {

    private final long appId;
    private final int userId;

    GetAppInfoBuilder(long appId, int userId) {
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public GetAppInfoCommand buildCommand() {
        GetAppInfoCommand command = build();
        command.getParams().put("appDbId", appId);
        command.getParams().put("userId", userId);
        return command;
    }

    @Override
    protected GetAppInfoCommand createNewCommand() {
        return new GetAppInfoCommand();
    }

    @Override
    protected String getAppState() {
        return null;
    }
}
