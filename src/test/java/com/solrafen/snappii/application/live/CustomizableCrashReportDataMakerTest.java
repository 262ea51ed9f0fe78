/*
 * Checks the user id and custom keys that CustomizableCrashReportDataMaker writes to Crashlytics
 * for a customized app module with a signed-in user.
 */
package com.solrafen.snappii.application.live;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.config.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomizableCrashReportDataMakerTest {

    /**
     * User id 7 is expected back as the string "7" for the Crashlytics user id.
     */
    private static final UserLoginInfo ANN = new Gson().fromJson("{\"id\":7,\"email\":\"ann@example.com\",\"name\":\"Ann\"}", UserLoginInfo.class);

    private static CustomizedAppModule module(int branch) {
        // Only the branch of the load request varies; the module gets null as its second argument.
        CustomizedAppModule module = new CustomizedAppModule(RuntimeEnvironment.getApplication(), null, new AppLoadRequest(branch));
        module.getUserCredentialsProvider().setUserInfo(ANN);
        return module;
    }

    private static Map<String, Object> keys(CustomizedAppModule module, CustomizedAppInfo info) {
        new CustomizableCrashReportDataMaker(module, module.getAppLoadRequest(), info).make();
        assertEquals("7", FirebaseCrashlytics.getInstance().getUserId());
        return FirebaseCrashlytics.getInstance().getCustomKeys();
    }

    @Test
    public void developmentBranchWithoutAppInfoTellsTheAppAndTheUser() {
        // Branch 1 reads as "Development", and AppId is 1001 even with no app info given.
        Map<String, Object> keys = keys(module(1), null);

        assertEquals("Development", keys.get("Branch"));
        assertEquals(1001L, keys.get("AppId"));
        assertEquals("Ann", keys.get("userName"));
    }
}
