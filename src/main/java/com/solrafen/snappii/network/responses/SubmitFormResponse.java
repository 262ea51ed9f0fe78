package com.solrafen.snappii.network.responses;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.List;

/**
 * The server's answer to a submission: what to show ("html", "message", "url" or "status"), its
 * text, and the reports it made.
 */
public class SubmitFormResponse {
    private String responseType;
    private String result;
    private List<SharedReport> reports;

    /**
     * Private, so an instance is made only by reflection.
     */
    private SubmitFormResponse() {
    }

    public String getResponseType() {
        return responseType;
    }

    public String getResult() {
        return result;
    }

    public List<SharedReport> getReports() {
        return reports;
    }
}
