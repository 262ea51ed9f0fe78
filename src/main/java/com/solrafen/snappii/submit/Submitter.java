package com.solrafen.snappii.submit;

/**
 * Sends one submission of a form and tells its listener how it went.
 */
public abstract class Submitter {

    public interface SubmissionListener {
        void onSubmissionStarted();

        void onSubmissionFinished();

        void onSubmissionError(Throwable e);
    }

    /**
     * Only one listener; setting another replaces it.
     */
    private SubmissionListener submissionListener;

    public void setSubmissionListener(SubmissionListener submissionListener) {
        this.submissionListener = submissionListener;
    }

    /**
     * Null until a listener is set, so callers check before using it.
     */
    protected SubmissionListener getSubmissionListener() {
        return submissionListener;
    }

    public abstract void submit();

    public abstract void destroy();
}
