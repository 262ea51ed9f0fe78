/*
 * Data holder for a customized app as the server describes it: its id, its state flags, the
 * expiration date and the user's type, plus its development and production apps. Every field has a
 * getter only; nothing here sets them.
 */
package com.solrafen.snappii.application.live;

import java.util.Date;

/**
 * A user's copy of a template app: its state and its development and production apps (each may be
 * missing).
 */
public class CustomizedApp {

    private long appDbId;
    private boolean active;
    private boolean expired;
    private boolean owner;
    private boolean trial;
    private Date expirationDate;
    private int userType;
    private App developmentApp;
    private App productionApp;

    public long getAppDbId() {
        return appDbId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isTrial() {
        return trial;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getUserType() {
        return userType;
    }

    public App getDevelopmentApp() {
        return developmentApp;
    }

    public App getProductionApp() {
        return productionApp;
    }

    /**
     * One of the two linked apps: its database id, its name, and whether it has a draft.
     */
    public static class App {

        private long appDbId;
        private boolean hasDraft;
        private String name;

        public long getAppDbId() {
            return appDbId;
        }

        /**
         * The getter name puts the is prefix in front of the field name hasDraft.
         */
        public boolean isHasDraft() {
            return hasDraft;
        }

        public String getName() {
            return name;
        }
    }
}
