/*
 * Runs one blocking HTTP exchange that carries the stored cookie and reports the outcome through
 * MusicRequestListener on the main thread. doRequest builds the connection with
 * createHttpURLConnection, which sets the timeouts, the cookie and the signing headers. It sends
 * the body for POST and PUT and passes the success or error stream to the subclass's
 * processResponse; on success, getResult then produces the typed value. Response status and a
 * fresh MusicPageInfo sit in fields, so subclass parsing can fill the page data the listener
 * receives. Headers and body must be set before doRequest, because they are read only while the
 * connection is built.
 */
package com.baidu.iot.sdk.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.IoTException;
import com.baidu.iot.sdk.IoTSDKManager;
import com.baidu.iot.sdk.MusicRequestListener;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.util.CookieUtils;
import com.baidu.iot.sdk.util.IoUtils;
import com.baidu.iot.sdk.util.RandomUtils;
import com.baidu.iot.sdk.util.Logger;
import com.baidu.iot.sdk.util.SdkInfoUtil;
import com.baidu.iot.sdk.model.MusicPageInfo;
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

/**
 * Variant of HttpRequest that also sends the stored cookie, fills MusicPageInfo and always signs
 * with AppConfig.appKey.
 */
public abstract class MusicHttpRequest<T> extends Request<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = MusicHttpRequest.class.getSimpleName();
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * May be null; each callback site checks it, so a request without a listener still runs but
     * reports nothing.
     */
    private MusicRequestListener<T> mListener;
    protected String mUrl;
    private RequestMethod mRequestMethod;
    protected MusicPageInfo mPageInfo;
    protected HttpStatus mHttpStatus;
    private byte[] mPostBody;
    private Map<String, String> mHeaderParams;
    private static final int DEFAULT_TIME_OUT = 10000;
    protected Handler mHandler;
    protected HttpURLConnection mHttpConnect;
    protected Context mContext;

    public MusicHttpRequest(Context context, String url, RequestMethod method,
            MusicRequestListener<T> listener) {
        super();
        // context must not be null; only its application context is kept, and it is used only to
        // read the cookie.
        mContext = context.getApplicationContext();
        mUrl = url;
        mRequestMethod = method;
        mListener = listener;
        mHeaderParams = new HashMap<String, String>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Takes effect only if called before doRequest; entries are applied after the Cookie and X-IOT
     * headers and replace any header with the same name.
     */
    public void setHeader(String key, String value) {
        mHeaderParams.put(key, value);
    }

    public void setPostBody(byte[] bytes) {
        mPostBody = bytes;
    }

    /**
     * Called with the success stream, or with getErrorStream when the status is not a success
     * code.
     */
    protected abstract void processResponse(InputStream in) throws Exception;

    protected abstract T getResult() throws Exception;

    /**
     * An exception from connecting, writing, reading the status, processResponse or getResult goes
     * to error, so onSuccess fires only when every step succeeds.
     */
    @Override
    protected void doRequest() {
        InputStream inputStream = null;
        DataOutputStream outPutStream = null;
        try {
            mHttpConnect = createHttpURLConnection();
            // Methods other than GET, POST and PUT skip both branches and are sent when
            // getResponseCode connects.
            if (RequestMethod.GET == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());
                mHttpConnect.connect();
            } else if (RequestMethod.POST == mRequestMethod
                    || RequestMethod.PUT == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());
                mHttpConnect.setDoOutput(true);
                outPutStream = new DataOutputStream(
                        mHttpConnect.getOutputStream());
                // A null body still opens and flushes the output stream, which sends an empty POST
                // or PUT.
                if (mPostBody != null) {
                    outPutStream.write(mPostBody);
                }
                outPutStream.flush();
            }

            final int code = mHttpConnect.getResponseCode();
            mHttpStatus = HttpStatus.getEnumByCode(code);
            // Created before either branch, so processResponse has an object to fill on the error
            // path as well.
            mPageInfo = new MusicPageInfo();
            if (HttpStatus.isSuccessCode(mHttpStatus)) {
                inputStream = mHttpConnect.getInputStream();
                processResponse(inputStream);
                // An exception here skips the onSuccess post and reaches onError through the catch
                // blocks.
                final T result = getResult();
                if (mListener != null) {
                    // result is fixed now, but mHttpStatus and mPageInfo are read from the fields
                    // only when the runnable runs on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mHttpStatus, result,
                                    mPageInfo);
                        }
                    });
                }
            } else {
                // The error body is parsed too, but the listener receives only the status.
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

        } catch (final ProtocolException e) {
            error(e);
        } catch (final IOException e) {
            error(e);
        } catch (final Exception e) {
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

    /**
     * openConnection does not contact the server; the method, the 10000 ms connect and read
     * timeouts and all headers are fixed here, before any byte is sent.
     */
    private HttpURLConnection createHttpURLConnection() throws IOException {
        URL url = new URL(mUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url
                .openConnection();
        urlConnection.setRequestMethod(mRequestMethod.name());
        urlConnection.setConnectTimeout(DEFAULT_TIME_OUT);
        urlConnection.setReadTimeout(DEFAULT_TIME_OUT);
        urlConnection.setDoInput(true);
        setRequestHeader(urlConnection);
        return urlConnection;
    }

    @Override
    protected void error(Throwable e) {
        // Without a listener the failure is dropped; otherwise it is wrapped in IoTException and
        // delivered on the main thread.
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

    private void setRequestHeader(HttpURLConnection httpConnection) {
        // The cookie is read from storage each time a connection is built, so a newly stored
        // cookie goes out with the next request.
        String cookie = CookieUtils.getCookie(mContext);
        httpConnection.setRequestProperty("Cookie", cookie);

        // A new 16-character random string for each request feeds both the signature and the
        // prefix of X-IOT-Signature.
        final String rand = RandomUtils.randomString(16);
        String ak = IoTSDKManager.getInstance().getAccessToken()
                .getAccessToken();
        // query is null for URLs with no query part, and it is signed as returned.
        String query = httpConnection.getURL().getQuery();
        String sdkInfo = AppConfig.SDK_NAME + AppConfig.SDK_VERSION;
        // The same AppConfig.appKey feeds this signature and the X-IOT-APP header below, which
        // keeps the two matched.
        String signatureHex = SdkInfoUtil.generateSignature(ak,
                AppConfig.appKey, sdkInfo, rand, query);

        // The header value is the random string, a colon, then the hex signature.
        String signature = rand + ":" + signatureHex;
        httpConnection.setRequestProperty("X-IOT-Signature", signature);
        httpConnection.setRequestProperty("X-IOT-APP",
                AppConfig.appKey);
        // X-IOT-Token carries the same access token string that went into the signature.
        httpConnection.setRequestProperty("X-IOT-Token", ak);

        httpConnection.setRequestProperty("Charset", DEFAULT_CHARSET);
        // Caller headers go last, so subclass entries such as Content-Type are added here, and a
        // name already set above is overwritten.
        if (mHeaderParams != null && mHeaderParams.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
                httpConnection.setRequestProperty(entry.getKey(),
                        entry.getValue());
            }
        }
    }
}
