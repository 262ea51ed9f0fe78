/*
 * Adds nothing to NotificationSupport, only a concrete instance of it.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.NotificationSupport;

class LiveNotificationSupport implements NotificationSupport {
}
