package com.solrafen.snappii.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.utils.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void credentialsNeedAnEmailOfTheRightFormAndAPassword() {
        assertEquals("Please enter your email.", LoginUtils.validateUserCredentials(" ", "x"));
        assertEquals("Please enter a valid email.", LoginUtils.validateUserCredentials("ann", "x"));
        assertEquals("Please enter your password.", LoginUtils.validateUserCredentials("ann@example.com", ""));
        assertEquals("", LoginUtils.validateUserCredentials("ann@example.com", "x"));
    }

    @Test
    public void answersSignTheUserInAndErrorsAreShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> heard = new ArrayList<>();
        LoginResponseHandler handler = new LoginResponseHandler(activity, "ann@example.com", new BasicLoginResponseHandler.LoginResponseListener() {
            @Override
            public void onLogin(UserLoginInfo info) {
                heard.add(info.getEmail());
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        });

        handler.onError(new SnappiiApiException("Wrong email or password", 400, 3));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        handler.parseResponse(JsonParser.parseString("{\"id\":4,\"email\":\"ann@example.com\",\"userType\":\"member\"}").getAsJsonObject());
        assertEquals(List.of("error", "ann@example.com"), heard);
        assertEquals(4, SnappiiApplication.getInstance().getUserInfo().getID());
        assertTrue(new UserLoginInfo(4, "x").equals(SnappiiApplication.getInstance().getUserInfo()));
    }
}
