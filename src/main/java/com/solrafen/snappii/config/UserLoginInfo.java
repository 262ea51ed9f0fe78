package com.solrafen.snappii.config;

/**
 * The signed-in user; EMPTY_USER stands for nobody signed in.
 */
public class UserLoginInfo {

    public static final UserLoginInfo EMPTY_USER = new UserLoginInfo(-1, "anonymous");

    private final int id;
    private final String userType;
    private String email;
    private String name;

    public UserLoginInfo(int id, String userType) {
        this.id = id;
        this.userType = userType;
    }

    public int getID() {
        return id;
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Writes the user's details in place of the tags "<user.id>" and "<user.type>".
     */
    public static String replaceUserTags(String text, UserLoginInfo user) {
        return text.replace("<user.id>", String.valueOf(user.getID())).replace("<user.type>", String.valueOf(user.getUserType()));
    }

    public boolean isAnonymous() {
        return id == EMPTY_USER.id;
    }
}
