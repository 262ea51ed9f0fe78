package com.solrafen.snappii.database.query;

import java.io.Serializable;

/**
 * The answer to a query; kept with a query made offline, as the answer given then.
 */
public class DataSourceOperationResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * False by default, so a result whose success was never set reads as failed.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
