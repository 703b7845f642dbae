/*
 * Robolectric tests of the SDK's session: the order of initialization, the OAuth login through
 * SdkOauthActivity, token storage, user info and logout. Each test starts from Sdk.init and uses
 * the Sdk helpers to drive the login page. Outcomes are read from the bind broadcasts, which
 * broadcasts() counts within the test.
 */
package com.baidu.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.iot.sdk.Sdk.Result;
import com.baidu.iot.sdk.iam.AccessToken;
import com.baidu.iot.sdk.iam.IAMWebView;
import com.baidu.iot.sdk.iam.SdkOauthActivity;
import com.baidu.iot.sdk.model.UserInfo;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Application app;
    /**
     * Taken when the test object is built, before setUp calls initSDK; getInstance works before
     * init, and only creating an API needs it.
     */
    private final IoTSDKManager sdk = IoTSDKManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = Sdk.init();
    }

    @Test
    public void createNeedsInit() throws Exception {
        // Clears the singleton through reflection so that getInstance builds a fresh manager that
        // has not been initialized; the name mInstance must match the field in IoTSDKManager.
        Field instance = IoTSDKManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            IoTSDKManager.getInstance().createDeviceAPI();
            fail("created before initSDK");
        } catch (RuntimeException expected) {
            assertEquals("Must call init method first !", expected.getMessage());
            // Initializes the fresh manager, so the call after the catch shows that creating an
            // API works once init has run.
            IoTSDKManager.getInstance().initSDK(app);
        }
        IoTSDKManager.getInstance().createMusicAPI();
    }

    @Test
    public void loginExchangesTheCodeStoresTokensAndBroadcastsSuccess() throws Exception {
        ActivityController<SdkOauthActivity> login = Sdk.openLogin(new Intent(app, SdkOauthActivity.class));
        IAMWebView webView = Sdk.webView(login);
        // The first URL the web view loaded is the authorize request; its state is 32 characters
        // and must come back unchanged in the redirect.
        Uri authorize = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("demo-app-key", authorize.getQueryParameter("client_id"));
        String state = authorize.getQueryParameter("state");
        assertEquals(32, state.length());

        String redirect = Sdk.browse(webView);
        assertEquals(state, Uri.parse(redirect).getQueryParameter("state"));
        assertTrue(Sdk.follow(webView, redirect));
        assertTrue(Sdk.loginResult(app, true));
        // The activity finishes itself after a successful login. Destroying it afterwards must not
        // add a failure broadcast, so the count stays at one.
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        assertEquals(1, broadcasts());

        assertTrue(sdk.isLogin());
        assertTrue(sdk.getAccessToken().getRefreshToken().startsWith("rt-"));

        // a second login sends a fresh state
        IAMWebView again = Sdk.webView(Sdk.openLogin(new Intent(app, SdkOauthActivity.class)));
        assertFalse(state.equals(Uri.parse(shadowOf(again).getLastLoadedUrl()).getQueryParameter("state")));
    }

    @Test
    public void loginRefusesAForeignStateAndAFailedExchangeLogsOut() throws Exception {
        Sdk.login(app);
        IAMWebView webView = Sdk.webView(Sdk.openLogin(new Intent(app, SdkOauthActivity.class)));
        String redirect = Sdk.browse(webView);

        // A forged state is refused, which leaves the URL to the web view; no broadcast follows,
        // and the session from Sdk.login survives.
        assertFalse(Sdk.follow(webView, redirect.replaceAll("state=\\w+", "state=forged")));
        // One idle gives any wrongly posted broadcast the chance to show before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts());
        assertTrue(sdk.isLogin());

        // a code the sign-in never issued, with the right state
        assertTrue(Sdk.follow(webView, redirect.replaceAll("code=\\w+", "code=unknown")));
        // Waits on the count, because loginResult(app, true) would return at once on the first
        // login's broadcast.
        Sdk.idleUntil(() -> broadcasts() == 2);
        assertFalse(Sdk.loginResult(app, false));
        assertFalse(sdk.isLogin());
    }

    private int broadcasts() {
        return Sdk.bindIntents(app).size();
    }

    @Test
    public void leavingLoginEarlyBroadcastsFailure() {
        // loginResult is read without waiting, so the failure broadcast must already be recorded
        // when destroy returns.
        Sdk.openLogin(new Intent(app, SdkOauthActivity.class)).pause().stop().destroy();
        assertFalse(Sdk.loginResult(app, false));
    }

    @Test
    public void sessionTokensAreReadAndWrittenInOneStore() {
        assertFalse(sdk.isLogin());
        AccessToken token = new AccessToken();
        token.setAccessToken("at-1");
        token.setRefreshToken("rt-1");
        token.setExpiresTime(3600);
        sdk.setAccessToken(token);

        assertTrue(sdk.isLogin());
        assertEquals(3600, sdk.getAccessToken().getExpiresTime());
    }

    @Test
    public void userInfoIsTheTokensUserAndNeedsAToken() throws Exception {
        Result<UserInfo> none = new Result<>();
        sdk.requestUserInfo(app, none);
        // Without a token the request ends in onError; end() takes any outcome, so the error can
        // be checked.
        assertTrue(none.end().error != null);

        Sdk.login(app);
        Result<UserInfo> user = new Result<>();
        sdk.requestUserInfo(app, user);
        assertEquals("1001", user.await().getUid());
    }

    @Test
    public void logoutEndsTheTokenAndClearsTheSession() throws Exception {
        Sdk.login(app);
        String token = sdk.getAccessToken().getAccessToken();
        // The local session is cleared at once, and the refresh token then reads back as an empty
        // string rather than null.
        sdk.logout();
        assertFalse(sdk.isLogin());
        assertEquals("", sdk.getAccessToken().getRefreshToken());

        // the stand-in ends the token once the posted logout arrives
        String check = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser?access_token=" + token;
        // Each poll opens a new connection and reads only the response code; idleUntil fails the
        // test if no 401 comes within about fifteen seconds.
        Sdk.idleUntil(() -> Sdk.get(check, HttpURLConnection::getResponseCode) == 401);
    }
}
