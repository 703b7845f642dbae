package com.baidu.iot.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.iot.R;
import com.baidu.iot.sdk.iam.IAMWebView;
import com.baidu.iot.sdk.iam.SdkOauthActivity;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.stubs.StubServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: the stand-in, the app's part of login (with the browser's part done against the
 * stand-in) and a listener that waits for its callback.
 */
public final class Sdk {

    /**
     * The broadcast action that bindIntents matches; the login outcome is read from the last
     * intent with this action.
     */
    public static final String BIND_ACTION = "com.baidu.dueros.light.bind_new_device";
    /**
     * The key loginResult reads the outcome under; an intent without it counts as no result.
     */
    private static final String RESULT = "bind_new_device_succcess";

    private Sdk() {
    }

    /** Starts the stand-in (once per JVM) and initializes the SDK with this test's application. */
    public static Application init() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        IoTSDKManager.getInstance().initSDK(app);
        return app;
    }

    /** Idles the main looper until the condition holds; fails after about fifteen seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once.
        // Each pass idles and then sleeps 5 ms. The throw comes when i reaches 3001, after 3001
        // sleeps of 5 ms, about 15 s plus idle time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the login activity as an app would, with the given client or the manifest's. */
    public static ActivityController<SdkOauthActivity> openLogin(Intent intent) {
        // setup() drives the activity through create, start and resume, so the web view has had
        // its first load before the caller inspects it.
        return Robolectric.buildActivity(SdkOauthActivity.class, intent).setup();
    }

    public static IAMWebView webView(ActivityController<SdkOauthActivity> login) {
        return login.get().findViewById(R.id.webview);
    }

    /** The browser's part: fetches the page the web view loaded and gives back where it redirects. */
    public static String browse(IAMWebView webView) {
        // With redirects off, the Location header is the sign-in's redirect back to the app,
        // carrying code and state; it is null if the answer was not a redirect.
        return get(shadowOf(webView).getLastLoadedUrl(), connection -> connection.getHeaderField("Location"));
    }

    /** Reads what it needs of the answer to the URL, which is not followed if it redirects. */
    public static <T> T get(String url, Answer<T> read) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Without this, the connection would follow the redirect itself and the Location
            // header that browse needs would be lost.
            connection.setInstanceFollowRedirects(false);
            try {
                // The reader runs before disconnect, so it must take everything it needs (code,
                // headers) inside from.
                return read.from(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network failures become assertion errors, so callers, including lambdas handed to
            // idleUntil, need not handle checked exceptions.
            throw new AssertionError(e);
        }
    }

    public interface Answer<T> {
        T from(HttpURLConnection connection) throws IOException;
    }

    /** Hands the redirect to the web view's client, as the browser would before loading it. */
    public static boolean follow(IAMWebView webView, String url) {
        // True when the client takes the URL over instead of letting the web view load it.
        // SessionTest expects true for a redirect with the matching state and false for a forged
        // one.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The login result that the activity broadcast, waiting for it; null when none came or it had none. */
    public static Boolean loginResult(Application app, boolean wait) {
        // Any earlier bind broadcast in the same test also ends this wait, so a second login in
        // one test should wait on the broadcast count instead.
        if (wait) {
            idleUntil(() -> !bindIntents(app).isEmpty());
        }
        List<Intent> intents = bindIntents(app);
        // Only the newest broadcast counts; with none, an empty Intent stands in so that the
        // missing-extra branch yields null.
        Intent last = intents.isEmpty() ? new Intent() : intents.get(intents.size() - 1);
        return last.hasExtra(RESULT) ? last.getBooleanExtra(RESULT, false) : null;
    }

    /** The login results broadcast so far, oldest first. */
    static List<Intent> bindIntents(Application app) {
        List<Intent> intents = new ArrayList<>();
        // getBroadcastIntents holds every intent broadcast so far in the test, in send order, so a
        // filtered list keeps that order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BIND_ACTION.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /** Logs in through SdkOauthActivity with the manifest's client. */
    public static void login(Application app) throws Exception {
        // The intent names no client, so the manifest's client is used.
        ActivityController<SdkOauthActivity> login = openLogin(new Intent(app, SdkOauthActivity.class));
        IAMWebView webView = webView(login);
        // browse gets the sign-in's redirect for the authorize page, and follow gives it to the
        // web view client, which then completes the login and broadcasts the outcome.
        follow(webView, browse(webView));
        // A null result (no extra on the intent) is unboxed here and throws NullPointerException
        // rather than the AssertionError below.
        if (!loginResult(app, true)) {
            throw new AssertionError("login failed");
        }
    }

    /** Listens to any SDK call and waits for its one callback; the shared status is copied. */
    public static class Result<T> implements IoTRequestListener<T>, AudioRequestListener<T>,
            MusicRequestListener<T> {
        /**
         * Volatile because a callback may set it on another thread while idleUntil polls it on the
         * test thread. finish writes it last, so the other fields are visible once it reads true.
         */
        public volatile boolean done;
        public T data;
        /**
         * Object because it holds whichever of PageInfo, AudioPageInfo or MusicPageInfo the
         * callback gave; callers cast it, as SdkExample does.
         */
        public Object page;
        public HttpStatus status;
        /**
         * code, message, clientId and clientSecret stay at 0 and null when the callback had no
         * status, as with onError.
         */
        public int code;
        public String message;
        public String clientId;
        public String clientSecret;
        public IoTException error;

        private void finish(HttpStatus status, T data, Object page) {
            this.status = status;
            this.data = data;
            this.page = page;
            if (status != null) {
                code = status.getResponseCode();
                message = status.getMessage();
                clientId = status.getClientId();
                clientSecret = status.getClientSecret();
            }
            done = true;
        }

        @Override
        public void onSuccess(HttpStatus httpStatus, T data, PageInfo pageInfo) {
            finish(httpStatus, data, pageInfo);
        }

        @Override
        public void onSuccess(HttpStatus httpStatus, T data, AudioPageInfo pageInfo) {
            finish(httpStatus, data, pageInfo);
        }

        @Override
        public void onSuccess(HttpStatus httpStatus, T data, MusicPageInfo pageInfo) {
            finish(httpStatus, data, pageInfo);
        }

        @Override
        public void onFailed(HttpStatus httpStatus) {
            finish(httpStatus, null, null);
        }

        @Override
        public void onError(IoTException exception) {
            // Set before finish, so it is already visible when done turns true.
            error = exception;
            finish(null, null, null);
        }

        /** Waits for the callback and gives the data of a success; fails on any other outcome. */
        public T await() {
            idleUntil(() -> done);
            // A failure callback, an error or a non-success code all fail here; error is tested
            // first, so a null status from onError never reaches isSuccessCode.
            if (error != null || !HttpStatus.isSuccessCode(status)) {
                throw new AssertionError("call did not succeed: " + status + " " + error);
            }
            return data;
        }

        /** Waits for the callback, whatever it is. */
        public Result<T> end() {
            // Returns the listener itself, so a test can read error, code or message after any
            // outcome.
            idleUntil(() -> done);
            return this;
        }
    }
}
