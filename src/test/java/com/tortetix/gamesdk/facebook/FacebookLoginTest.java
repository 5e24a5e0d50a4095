/*
 * Logs in through GameSdk.facebookLogin against StandinServer and checks the LoginResult: its
 * Facebook id, its name, a non-empty access token and a valid openId. That openId also becomes the
 * stored openId and GameSdk's current user. The callback writes into fields that the test polls
 * with waitFor.
 */
package com.tortetix.gamesdk.facebook;

import static com.tortetix.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.account.openid.OpenIdHelper;
import com.tortetix.gamesdk.common.model.LoginResult;
import com.tortetix.gamesdk.facebook.callback.LoginCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookLoginTest {
    private StandinServer server;
    private LoginResult user;
    /**
     * Set by onCancel to "cancel" or by onFailure to "code:error", so a failed login shows its
     * reason in the assertion below.
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        GameSdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facebookLoginYieldsTheUserAndItsOpenId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GameSdk.facebookLogin(activity, new LoginCallback() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                user = loginResult;
            }

            @Override
            public void onCancel() {
                failure = "cancel";
            }

            @Override
            public void onFailure(int code, String error) {
                failure = code + ":" + error;
            }
        });

        // Waits for whichever outcome arrives first, so a failure ends the wait at once instead of
        // running to the ten-second timeout.
        waitFor("the login outcome", () -> user != null || failure != null);
        assertEquals(null, failure);
        assertEquals("10000001", user.getFacebookId());
        assertEquals("Local Player", user.getName());
        assertFalse(TextUtils.isEmpty(user.getAccessToken()));
        // The openId is the assertion's message, so a rejected value is shown when this fails.
        assertTrue(user.getOpenId(), OpenIdHelper.isValidOpenId(user.getOpenId()));
        // The account's openId is now the app's current user.
        assertEquals(user.getOpenId(), OpenIdHelper.getStoredOpenId());
        assertEquals(user.getOpenId(), GameSdk.getCurrentUser().getOpenId());
    }
}
