/*
 * One callback telling a listener that the given sender was invalidated.
 */
package com.solrafen.snappii.interfaces;

public interface InvalidateListener {

    void invalidated(Object sender);
}
