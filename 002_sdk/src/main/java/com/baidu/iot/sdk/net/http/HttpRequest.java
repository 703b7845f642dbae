/*
 * Performs one blocking HTTP exchange and reports the outcome to the listener on the Android main
 * thread. doRequest opens a connection through createHttpURLConnection, which applies the timeouts
 * and signing headers. It writes the body for POST and PUT, then passes the success or error
 * stream to the subclass's processResponse, and on success asks getResult for the typed value.
 * Status and PageInfo are kept in fields so subclass parsing can fill them before the listener
 * sees them. Headers, body and keys must be set before doRequest, because they are read only while
 * the connection is built.
 */
package com.baidu.iot.sdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.IoTException;
import com.baidu.iot.sdk.IoTRequestListener;
import com.baidu.iot.sdk.IoTSDKManager;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.util.IoUtils;
import com.baidu.iot.sdk.util.RandomUtils;
import com.baidu.iot.sdk.util.Logger;
import com.baidu.iot.sdk.util.SdkInfoUtil;
import com.baidu.iot.sdk.model.PageInfo;
import com.baidu.iot.sdk.net.Request;
import com.baidu.iot.sdk.net.RequestMethod;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest<T> extends Request<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = HttpRequest.class.getSimpleName();
    private static final String DEFAULT_CHARSET = "UTF-8";

    private IoTRequestListener<T> mListener;
    /**
     * Written only for POST and PUT; when null, the output stream is still opened and flushed, so
     * an empty body is sent.
     */
    private byte[] mPostBody;
    protected String mUrl;
    /**
     * Applied after the signing and Charset headers, so an entry with one of those names replaces
     * it.
     */
    private Map<String, String> mHeaderParams;
    private RequestMethod mRequestMethod;
    protected PageInfo mPageInfo;
    protected HttpStatus mHttpStatus;
    private static final int DEFAULT_TIME_OUT = 10000;
    protected Handler mHandler;
    protected HttpURLConnection mHttpConnect;
    /**
     * When mAppKey is null, the signature and the X-IOT-APP header fall back to AppConfig.appKey.
     */
    private String mAppKey;
    private String mSecretKey;

    public HttpRequest(String url, RequestMethod method,
            IoTRequestListener<T> listener) {
        super();
        mUrl = url;
        mRequestMethod = method;
        mListener = listener;
        mHeaderParams = new HashMap<String, String>();
        // Every callback is posted to the main looper, so listener methods run on the main thread
        // whichever thread calls doRequest.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setAkSk(String appKey, String secretKey) {
        this.mAppKey = appKey;
        this.mSecretKey = secretKey;
    }

    public void setHeader(String key, String value) {
        mHeaderParams.put(key, value);
    }

    public void setPostBody(byte[] bytes) {
        mPostBody = bytes;
    }

    /**
     * Called with the input stream when HttpStatus.isSuccessCode accepts the status, and with
     * getErrorStream otherwise; it can fill mPageInfo before the callbacks run.
     */
    protected abstract void processResponse(InputStream in) throws Exception;

    /**
     * Called only on the success path, after processResponse; if it throws, the listener gets
     * onError instead of onSuccess.
     */
    protected abstract T getResult() throws Exception;

    @Override
    protected void doRequest() {
        InputStream inputStream = null;
        DataOutputStream outPutStream = null;
        try {
            mHttpConnect = createHttpURLConnection();
            // Methods other than GET, POST and PUT skip both branches; getResponseCode then
            // connects with the method set in createHttpURLConnection.
            if (RequestMethod.GET == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());
                mHttpConnect.connect();
            } else if (RequestMethod.POST == mRequestMethod
                    || RequestMethod.PUT == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());
                mHttpConnect.setDoOutput(true);
                outPutStream = new DataOutputStream(
                        mHttpConnect.getOutputStream());
                if (mPostBody != null) {
                    outPutStream.write(mPostBody);
                }
                // The flush sends the body before getResponseCode completes the exchange.
                outPutStream.flush();
            }

            final int code = mHttpConnect.getResponseCode();
            mHttpStatus = HttpStatus.getEnumByCode(code);
            // A fresh PageInfo is made for each response, before either branch, so processResponse
            // has an object to fill on both paths.
            mPageInfo = new PageInfo();
            if (HttpStatus.isSuccessCode(mHttpStatus)) {
                inputStream = mHttpConnect.getInputStream();
                processResponse(inputStream);
                final T result = getResult();
                if (mListener != null) {
                    // result is captured as a final local, while mHttpStatus and mPageInfo are
                    // read from the fields when the runnable runs on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mHttpStatus, result,
                                    mPageInfo);
                        }
                    });
                }
            } else {
                processResponse(mHttpConnect.getErrorStream());

                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailed(mHttpStatus);
                        }
                    });
                }
            }

            if (DEBUG)
                Logger.debug(TAG, "HttpCode is " + mHttpStatus.toString());

        } catch (ProtocolException e) {
            // All three catch branches call error, so connect, protocol, I/O and parsing failures
            // all end in onError.
            error(e);
        } catch (IOException e) {
            error(e);
        } catch (Exception e) {
            error(e);
        } finally {
            // On GET outPutStream is still null, and on the error path inputStream is never
            // assigned.
            IoUtils.closeQuietly(outPutStream);
            IoUtils.closeQuietly(inputStream);
            // the connection is null when it could not be created
            if (mHttpConnect != null) {
                mHttpConnect.disconnect();
            }
        }
    }

    private HttpURLConnection createHttpURLConnection() throws IOException {
        URL url = new URL(mUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url
                .openConnection();
        urlConnection.setRequestMethod(mRequestMethod.name());
        // Each timeout is 10000 ms; a stalled connect or read throws an IOException and ends in
        // onError.
        urlConnection.setConnectTimeout(DEFAULT_TIME_OUT);
        urlConnection.setReadTimeout(DEFAULT_TIME_OUT);
        urlConnection.setDoInput(true);
        setRequestHeader(urlConnection);
        return urlConnection;
    }

    /**
     * With no listener the failure is dropped; otherwise it is wrapped in IoTException and
     * delivered on the main thread.
     */
    @Override
    protected void error(Throwable e) {
        if (mListener != null) {
            final IoTException ex = new IoTException(
                    "HttpRequest error !", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(ex);
                }
            });
        }
    }

    /**
     * Signs each connection from the current access token, the URL query, SDK name plus version
     * and a fresh 16-character random string, then adds the caller's headers.
     */
    private void setRequestHeader(HttpURLConnection httpConnection) {
        final String rand = RandomUtils.randomString(16);
        String ak = IoTSDKManager.getInstance().getAccessToken()
                .getAccessToken();
        // getQuery returns null when the URL has no query part, and that value goes to the signer
        // unchanged.
        String query = httpConnection.getURL().getQuery();
        String sdkInfo = AppConfig.SDK_NAME + AppConfig.SDK_VERSION;
        // The key used for signing must match the X-IOT-APP header below. It is the key from
        // setAkSk if one was given, else AppConfig.appKey.
        String signatureHex = SdkInfoUtil.generateSignature(ak,
                mAppKey != null ? mAppKey : AppConfig.appKey, sdkInfo, rand, query);

        // The header value is the random string, a colon, then the hex signature.
        String signature = rand + ":" + signatureHex;
        httpConnection.setRequestProperty("X-IOT-Signature", signature);
        httpConnection.setRequestProperty("X-IOT-APP", mAppKey != null
                ? mAppKey : AppConfig.appKey);
        httpConnection.setRequestProperty("X-IOT-Token", ak);

        httpConnection.setRequestProperty("Charset", DEFAULT_CHARSET);
        if (mHeaderParams != null && mHeaderParams.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
                httpConnection.setRequestProperty(entry.getKey(),
                        entry.getValue());
            }
        }
    }
}
