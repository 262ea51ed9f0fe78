package com.solrafen.snappii.application;

/**
 * How the app is loaded: the branch of its config, 2 for production.
 */
public class AppLoadRequest {
    private final int branch;

    public AppLoadRequest(int branch) {
        this.branch = branch;
    }

    public int getBranch() {
        return branch;
    }
}
