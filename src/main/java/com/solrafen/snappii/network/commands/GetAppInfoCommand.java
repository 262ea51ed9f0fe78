package com.solrafen.snappii.network.commands;

/**
 * Asks the server what it tells about an app for a user; the answer is JSON text.
 */
public class GetAppInfoCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        // Sent as the command's name; changing it changes which call is made.
        return "getAppInfo";
    }
}
