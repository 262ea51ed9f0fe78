package com.solrafen.snappii.gcm;

/**
 * The kinds of notifications the app shows; each listed in NotificationHelper goes to the channel
 * with its value as id, the others to the default channel.
 */
public enum NotificationChannelType {
    /**
     * Each value is a channel id, per the class comment; changing one sends its notifications to
     * another channel.
     */
    DEFAULT("default"),
    PUSH("push"),
    OFFLINE_SUBMIT("offline_submit"),
    SERVICE("service"),
    REPORTS("reports"),
    REMINDER("reminder");

    private final String value;

    NotificationChannelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
