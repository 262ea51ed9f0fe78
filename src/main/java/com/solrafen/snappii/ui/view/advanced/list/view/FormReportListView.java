package com.solrafen.snappii.ui.view.advanced.list.view;

import java.io.File;

/**
 * A list of reports, which opens a report's file.
 */
public interface FormReportListView extends AdvancedControlView {

    /**
     * mimeType tells other apps how to open the file.
     */
    void showReport(File report, String mimeType);
}
