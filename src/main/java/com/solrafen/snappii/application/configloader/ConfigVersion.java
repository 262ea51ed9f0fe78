/*
 * Holds an app version number with a forceUpdate flag. isNewer compares only the number. equals
 * and hashCode also use only appVersion, so two versions that differ only in forceUpdate are equal
 * and hash alike.
 */
package com.solrafen.snappii.application.configloader;

import androidx.annotation.Nullable;

public class ConfigVersion {
    private long appVersion = -1;
    private boolean forceUpdate;


    public ConfigVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    public ConfigVersion(long appVersion, boolean forceUpdate) {
        this(appVersion);
        this.forceUpdate = forceUpdate;
    }

    public boolean isNewer(@Nullable ConfigVersion other) {
        // A null version counts as older than any version. For equal numbers, 5 against 5, the
        // result is false.
        return other == null || this.appVersion > other.appVersion;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(" appVersion = ").append(appVersion);
        sb.append("]");

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ConfigVersion.class != o.getClass()) return false;

        ConfigVersion that = (ConfigVersion) o;

        return appVersion == that.appVersion;

    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the long together, the same way Long.hashCode does.
        return (int) (appVersion ^ (appVersion >>> 32));
    }
}
