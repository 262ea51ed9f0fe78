package com.solrafen.snappii.interfaces;

import java.util.List;

/**
 * An input that offers what was typed in it before.
 */
public interface HasInputHistory {

    void setHistoryEnabled(boolean enabled);

    boolean isHistoryEnabled();

    /**
     * The earlier inputs the field may offer while history is enabled.
     */
    void setHistory(List<String> history);
}
