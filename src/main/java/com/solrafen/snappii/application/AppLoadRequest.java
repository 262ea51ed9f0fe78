/*
 * Carries how the app is loaded: the branch, fixed at construction, an optional app id, and three
 * flags set afterward.
 */
package com.solrafen.snappii.application;

/**
 * How the app is loaded: the branch of its config, 2 for production.
 */
public class AppLoadRequest {
    private final int branch;
    private long appId;
    private int updateState;
    private boolean branchSelected;
    private boolean notCheckUpdate;

    public AppLoadRequest(int branch) {
        this.branch = branch;
    }

    /**
     * Chains to the branch constructor; with the one-argument constructor the appId stays 0.
     */
    public AppLoadRequest(long appId, int branch) {
        this(branch);
        this.appId = appId;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setBranchSelected(boolean branchSelected) {
        this.branchSelected = branchSelected;
    }

    public void setNotCheckUpdate(boolean notCheckUpdate) {
        this.notCheckUpdate = notCheckUpdate;
    }

    /**
     * The branch is passed on to the server config providers when the config is loaded.
     */
    public int getBranch() {
        return branch;
    }
}
