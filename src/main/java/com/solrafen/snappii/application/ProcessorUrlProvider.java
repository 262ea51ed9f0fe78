package com.solrafen.snappii.application;

/**
 * Gives the URL of the app server's API.
 */
public interface ProcessorUrlProvider {

    /**
     * Read again on each call, so every command uses the current URL.
     */
    String getProcessorUrl();
}
