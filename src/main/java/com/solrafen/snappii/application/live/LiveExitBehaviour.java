/*
 * Adds nothing to ExitAppBehaviour, only a concrete instance of it.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.ExitAppBehaviour;

class LiveExitBehaviour implements ExitAppBehaviour {
}
