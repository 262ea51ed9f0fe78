/*
 * Checks the messages LoginUtils.validateUserCredentials returns for a blank email, a malformed
 * email and an empty password, and the empty string it returns when both are acceptable.
 */
package com.solrafen.snappii.ui;

import static org.junit.Assert.assertEquals;

import com.solrafen.snappii.utils.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void credentialsNeedAnEmailOfTheRightFormAndAPassword() {
        // An email of only a space counts as missing, not as malformed.
        assertEquals("Please enter your email.", LoginUtils.validateUserCredentials(" ", "x"));
        assertEquals("Please enter a valid email.", LoginUtils.validateUserCredentials("ann", "x"));
        assertEquals("Please enter your password.", LoginUtils.validateUserCredentials("ann@example.com", ""));
        assertEquals("", LoginUtils.validateUserCredentials("ann@example.com", "x"));
    }
}
