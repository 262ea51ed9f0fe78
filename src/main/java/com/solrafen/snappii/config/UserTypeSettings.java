/*
 * Turns a JSON array of user-type names into settings objects, one per element, in array order.
 */
package com.solrafen.snappii.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A user type that may see a tab.
 */
public class UserTypeSettings {
    private final String userType;

    private UserTypeSettings(String userType) {
        this.userType = userType;
    }

    public static List<UserTypeSettings> GetSettingsFromJson(JsonArray array) {
        List<UserTypeSettings> result = new ArrayList<>();
        for (JsonElement element : array) {
            // Each element is read as a string; an empty array gives an empty list.
            result.add(new UserTypeSettings(element.getAsString()));
        }
        return result;
    }

    public String getUserType() {
        return userType;
    }
}
