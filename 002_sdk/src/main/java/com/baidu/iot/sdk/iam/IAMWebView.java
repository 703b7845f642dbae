/*
 * Runs an OAuth authorization-code login inside a WebView and stores the tokens it gets back.
 * login() clears the view, installs the private client, builds an authorize URL with a fresh
 * random state and loads it. When a navigated URL carries a code with a matching state, the client
 * stops that navigation. getAccessToken then trades the code for tokens on a new thread and saves
 * access_token, refresh_token and expires_in through CookieUtils. The result goes to a main-looper
 * Handler, which calls the LoginCallback and logs out on failure. mState links URL building to
 * code parsing, so login must run before any redirect can be accepted.
 */
package com.baidu.iot.sdk.iam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.iot.sdk.IoTSDKManager;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.util.CookieUtils;
import com.baidu.iot.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IAMWebView extends WebView {

    public static final boolean DEBUG = AppConfig.DEBUG;

    public static final String TAG = "IAMWebView";

    /**
     * Created but not shown, so onPageFinished can call isShowing on a non-null dialog;
     * login(callback, text) replaces it with a dialog that is shown.
     */
    private ProgressDialog progressDialog = new ProgressDialog(getContext());

    /**
     * Random state from the most recent authorize URL. It is null until login runs and is replaced
     * on each login.
     */
    private String mState = null;

    private String mLoginUrl = null;

    /**
     * Manifest meta-data keys that getMetaValue reads when setAkSk gave no id or secret.
     */
    private static final String KEY_APP_KEY = "com.baidu.dueriot.APP_KEY";

    private static final String KEY_SECRET_KEY = "com.baidu.dueriot.SECRET_KEY";

    private static final int MSG_SUCCESS = 1;

    private static final int MSG_FAIL = 2;

    /**
     * Set by setAkSk. When this is null or empty, the manifest meta-data value is used instead.
     */
    private String mClientid;

    private String mClientSecret;

    /**
     * Must be non-null by the time a result message arrives, because handleMessage calls it
     * without a check.
     */
    private LoginCallback mCallback;

    /**
     * Bound to the main looper, so the callback runs on the UI thread even though the token
     * request finishes on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    mCallback.onFinish(true);
                    break;
                case MSG_FAIL:
                    mCallback.onFinish(false);
                    // After a failed exchange the callback runs first, and then the SDK manager's
                    // logout is called.
                    IoTSDKManager.getInstance().logout();
                    break;
            }
        }
    };

    /**
     * Receives one result per token exchange: true once the three token values are saved, false
     * when any exception was caught.
     */
    public interface LoginCallback{
        void onFinish(boolean success);
    }

    public IAMWebView(Context context) {
        super(context);
    }

    public IAMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a progress dialog with the given text, then starts the login; onPageFinished dismisses
     * the dialog when a page finishes loading.
     */
    public void login(LoginCallback callback, String loginWaitings){
        progressDialog = ProgressDialog.show(getContext(), null, loginWaitings);
        login(callback);
    }

    /**
     * The callback is stored first and then checked; null throws RuntimeException before anything
     * is loaded. Clearing history, form data and cache, and turning off caching, keeps pages from
     * an earlier session from being reused for this load.
     */
    public void login(LoginCallback callback){
        mCallback = callback;

        if(null == mCallback){
            throw new RuntimeException("Need a LoginCallback !");
        }

        clearHistory();
        clearFormData();
        clearCache(true);

        setWebViewClient(mWebviewClient);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Must come before loadUrl, because assembleLoginUrl sets the mState that parseCode checks
        // on every later navigation.
        mLoginUrl = assembleLoginUrl();
        loadUrl(mLoginUrl);

    }

    public void setAkSk(String id, String secret){
        mClientid = id;
        mClientSecret = secret;
    }

    /**
     * Whatever client is passed in is ignored and the internal one is installed, so callers cannot
     * replace the code capture and cookie saving.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(mWebviewClient);
    }

    private WebViewClient mWebviewClient = new WebViewClient(){

        // Returning true stops the WebView from loading the redirect that carries the code; any
        // other URL gets default handling. Example: login_success?code=abc&state=S while mState is
        // S starts the exchange for abc.
        public boolean shouldOverrideUrlLoading(WebView view, String url){

            String code = parseCode(url);
            if(!TextUtils.isEmpty(code)){
                getAccessToken(code);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished page finds the dialog showing; later pages skip the dismiss.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // The cookies set for the finished URL are saved through CookieUtils after every page.
            String cookieStr = CookieManager.getInstance().getCookie(url);
            CookieUtils.saveCookie(getContext(),cookieStr);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        // Any SSL error cancels the load rather than continuing.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    /**
     * Reads "key=value" pairs split on '&' and stores the tokens only when state equals
     * mState. Pairs that are not exactly key=value, such as "x" or "a=b=c", are dropped.
     */
    private boolean parseToken(String url){

        boolean bRet = false;

        if(TextUtils.isEmpty(url)){
            return bRet;
        }

        String[] params = url.split("&");

        if(null != params){
            Map<String,String> parammap = new HashMap<>();

            for(String pa: params){
                String[] paArr = pa.split("=");
                if(null != paArr && paArr.length==2){
                    parammap.put(paArr[0],paArr[1]);
                }
            }

            String state = parammap.get("state");
            if(mState.equals(state)){
                CookieUtils.saveString(getContext(),"access_token",parammap.get("access_token"));
                CookieUtils.saveString(getContext(),"refresh_token",parammap.get("refresh_token"));
                CookieUtils.saveString(getContext(),"expires_in",parammap.get("expires_in"));
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Returns the code only when the query holds both a code and a state equal to mState,
     * otherwise null. The first of each key wins, e.g. "code=a&code=b&state=s" gives "a". A
     * malformed URL also gives null.
     */
    private String parseCode(String url){
        String code = null;

        try{

            // A relative string or an unknown protocol throws MalformedURLException; the catch
            // below turns that into a null result. Query values are used as they appear, without
            // percent-decoding.
            URL hasCode = new URL(url);
            String query = hasCode.getQuery();

            if(TextUtils.isEmpty(query)){
                return code;
            }

            String[] params = query.split("&");

            if(null != params && params.length > 0){

                String found = null;
                String state = null;
                for(String pa : params){
                    // Each pair is split on every '=', so a value that holds '=' gives more than
                    // two parts and is skipped; for example code=a=b yields no code.
                    String[] param = pa.split("=");
                    if(param.length == 2 && "code".equals(param[0]) && found == null){
                        found = param[1];
                    }else if(param.length == 2 && "state".equals(param[0]) && state == null){
                        state = param[1];
                    }
                }

                // mState is null before any login, so no code is accepted then.
                if(null != found && null != mState && mState.equals(state)){
                    code = found;
                }
            }

        }catch (MalformedURLException e){
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Builds the authorize request and, as a side effect, replaces mState, so redirects from
     * earlier pages no longer match.
     */
    private String assembleLoginUrl(){
        StringBuilder sb = new StringBuilder();

        sb.append("https://openapi-iot.baidu.com/v1/account/authorize?response_type=code&redirect_uri=http://openapi.baidu.com/oauth/2.0/login_success&display=mobile");

        String appkey;
        // An id set through setAkSk takes priority over the manifest APP_KEY. If neither exists,
        // string concatenation appends the text null.
        if(!TextUtils.isEmpty(mClientid)){
            appkey= mClientid;
        }else{
            appkey = getMetaValue(getContext(),KEY_APP_KEY);
        }

        sb.append("&client_id=" + appkey);

        mState = newState();
        sb.append("&state=" + mState);

        if(DEBUG){
            Logger.debug(TAG, "loginUrl: " + sb.toString());
        }

        return sb.toString();
    }

    /**
     * Returns 32 lowercase hex characters built from 16 SecureRandom bytes. %02x formats a Byte as
     * unsigned and zero-padded, so -1 becomes ff and 10 becomes 0a.
     */
    private static String newState(){
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes){
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 用授权码换取token（后台线程）
     **/
    private void getAccessToken(final String code){

        // The request uses the same redirect_uri as the authorize URL, plus the code, the client
        // id and the secret. The id and secret fall back to manifest meta-data the same way
        // assembleLoginUrl does.
        StringBuilder sb = new StringBuilder();
        sb.append("https://openapi.baidu.com/oauth/2.0/token?grant_type=authorization_code&redirect_uri=http://openapi.baidu.com/oauth/2.0/login_success");

        sb.append("&code=" + code);

        String appkey;
        if(!TextUtils.isEmpty(mClientid)){
            appkey= mClientid;
        }else{
            appkey = getMetaValue(getContext(),KEY_APP_KEY);
        }

        String secret_key = "";
        if(!TextUtils.isEmpty(mClientSecret)){
            secret_key= mClientSecret;
        }else{
            secret_key = getMetaValue(getContext(),KEY_SECRET_KEY);
        }

        sb.append("&client_id=" + appkey);
        sb.append("&client_secret=" + secret_key);
        final String codeUrl = sb.toString();
        if(DEBUG){
            // the client secret is left out of the log
            Logger.debug(TAG, "codeUrl: " + codeUrl.substring(0, codeUrl.indexOf("&client_secret=")));
        }

        new Thread(){

            @Override
            public void run() {

                HttpURLConnection connection = null;
                try{
                    URL urlGetToken = new URL(codeUrl);
                    connection = (HttpURLConnection) urlGetToken.openConnection();

                    connection.setRequestMethod("GET");
                    // Connect and read each time out after 8000 ms. A timeout throws and is
                    // reported as failure.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String s;
                    // readLine drops line breaks, so a body spread over several lines is joined
                    // into one string before it is parsed as JSON.
                    while((s = reader.readLine())!=null){
                        response.append(s);
                    }

                    // A body that is not a JSON object throws and counts as failure. A missing
                    // field is saved as an empty string, because optString returns "" when the key
                    // is absent.
                    JSONObject result = new JSONObject(response.toString());

                    CookieUtils.saveString(getContext(),"access_token",result.optString("access_token"));
                    CookieUtils.saveString(getContext(),"refresh_token",result.optString("refresh_token"));
                    CookieUtils.saveString(getContext(),"expires_in",result.optString("expires_in"));

                    // Sent only after all three values have been saved.
                    handler.sendEmptyMessage(MSG_SUCCESS);

                }catch (Exception e){
                    // Every exception ends here, including HTTP error statuses, which make
                    // getInputStream throw.
                    handler.sendEmptyMessage(MSG_FAIL);
                    e.printStackTrace();
                }finally {
                    if(connection!=null){
                        connection.disconnect();
                    }
                }

            }
        }.start();

    }

    /**
     * Reads a string from the application's manifest meta-data. Returns null when either argument
     * is null, the package is not found, there is no meta-data, or the key is absent.
     */
    private String getMetaValue(Context context, String metaKey) {

        if(null != context && null != metaKey) {

            Bundle metaData = null;
            String apiKey = null;
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai) {
                    metaData = ai.metaData;
                }
                if (null != metaData) {
                    apiKey = metaData.getString(metaKey);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            return apiKey;
        }

        return null;
    }
}
