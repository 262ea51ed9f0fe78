/*
 * A search button built from a control id that stores seven string settings: destination text,
 * result matching, restriction text, search type, online switch, search bar and website URL. Each
 * is set through its setter after construction.
 */
package com.solrafen.snappii.config.controls;

public class SearchButton extends SnappiiButton {
    private String findDestinationText;
    /**
     * forceResultMatch, showOnlineSwitch and showSearchBar are held as strings, not booleans, so
     * their text is stored exactly as given.
     */
    private String forceResultMatch;
    private String searchRestrictionText;
    private String searchType;
    private String showOnlineSwitch;
    private String showSearchBar;
    private String websiteUrl;

    public SearchButton(String controlId) {
        setControlId(controlId);
    }

    public void setFindDestinationText(String findDestinationText) {
        this.findDestinationText = findDestinationText;
    }

    public void setForceResultMatch(String forceResultMatch) {
        this.forceResultMatch = forceResultMatch;
    }

    public void setSearchRestrictionText(String searchRestrictionText) {
        this.searchRestrictionText = searchRestrictionText;
    }

    /**
     * searchType is the only field with a getter. It is null until setSearchType runs.
     */
    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setShowOnlineSwitch(String showOnlineSwitch) {
        this.showOnlineSwitch = showOnlineSwitch;
    }

    public void setShowSearchBar(String showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
