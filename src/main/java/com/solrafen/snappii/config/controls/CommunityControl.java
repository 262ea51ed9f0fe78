/*
 * A community control built from a control id alone. It holds the title and message that explain
 * the community and a flag that turns off adding discussions, each filled by its own setter. Until
 * they are set, the texts are null and the flag is false.
 */
package com.solrafen.snappii.config.controls;

public class CommunityControl extends SnappiiButton {
    private String explainCommunityMessage;
    private String explainCommunityTitle;
    private boolean disableAddDiscussions;

    public CommunityControl(String controlId) {
        setControlId(controlId);
    }

    public void setExplainCommunityMessage(String explainCommunityMessage) {
        this.explainCommunityMessage = explainCommunityMessage;
    }

    public void setExplainCommunityTitle(String explainCommunityTitle) {
        this.explainCommunityTitle = explainCommunityTitle;
    }

    public void setDisableAddDiscussions(boolean disableAddDiscussions) {
        this.disableAddDiscussions = disableAddDiscussions;
    }
}
