/*
 * An object that can be asked to refresh itself through one method.
 */
package com.solrafen.snappii.interfaces;

public interface Refreshable {

    void refresh();
}
