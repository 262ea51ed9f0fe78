package com.solrafen.snappii.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The signed-in user, as the server describes it; EMPTY_USER stands for nobody signed in.
 */
public class UserLoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Id -1 marks nobody signed in; isAnonymous and equals look at the id alone.
     */
    public static final UserLoginInfo EMPTY_USER = new UserLoginInfo(-1, "anonymous");

    private final int id;
    private final String userType;
    private String email;
    private String name;
    private String guid;

    public UserLoginInfo(int id, String userType) {
        this.id = id;
        this.userType = userType;
    }

    /**
     * The user from the server's JSON: {"id", "email", "name", "userType", "guid"}.
     */
    public static UserLoginInfo fromJson(JsonElement json) {
        // Gson sets even the final fields. Keys missing from the JSON leave id 0 and the strings
        // null.
        return new Gson().fromJson(json, UserLoginInfo.class);
    }

    public int getID() {
        return id;
    }

    /**
     * The same id, boxed.
     */
    public Integer getId() {
        return id;
    }

    public String getUserType() {
        return userType;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Writes the user's details in place of the tags "<user.id>", "<user.email>", "<user.name>"
     * and "<user.type>".
     */
    public static String replaceUserTags(String text, UserLoginInfo user) {
        // A missing email or name becomes empty text, and a null type becomes "null". A null text
        // throws.
        return text.replace("<user.id>", String.valueOf(user.getID()))
                .replace("<user.email>", user.email != null ? user.email : "")
                .replace("<user.name>", user.name != null ? user.name : "")
                .replace("<user.type>", String.valueOf(user.getUserType()));
    }

    public boolean isAnonymous() {
        // Any user with id -1 counts as anonymous, whatever else it holds.
        return id == EMPTY_USER.id;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by id alone, so records with the same id but different details are equal.
        return o instanceof UserLoginInfo && ((UserLoginInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals, which uses only the id.
        return id;
    }
}
