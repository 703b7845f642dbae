/*
 * Runs one HTTP exchange on a queue worker and reports to a listener on the main thread. doRequest
 * builds a connection with timeouts, the cookie and custom headers, sends the body for POST and
 * PUT, and reads the status. It then passes the body or error stream to the subclass's
 * processResponse, and on a success code it also calls getResult. processResponse and getResult
 * may use mHttpConnect, mHttpStatus and mPageInfo, which are set before they run. Any exception
 * ends in onError instead of onSuccess or onFailed.
 */
package com.baidu.iot.sdk.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.iot.sdk.AudioRequestListener;
import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.IoTException;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.net.Request;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.util.CookieUtils;
import com.baidu.iot.sdk.util.IoUtils;
import com.baidu.iot.sdk.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class AudioHttpRequest<T> extends Request<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "AudioHttpRequest";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int DEFAULT_TIME_OUT = 10 * 1000;

    protected Context mContext;
    protected Handler mHandler;

    protected String mUrl;

    private RequestMethod mRequestMethod;

    private Map<String, String> mHeaderParams;

    private byte[] mPostBody;

    private AudioRequestListener<T> mListener;

    protected HttpURLConnection mHttpConnect;

    protected HttpStatus mHttpStatus;

    protected AudioPageInfo mPageInfo;

    public AudioHttpRequest(Context context, String url, RequestMethod requestMethod, AudioRequestListener<T> listener) {
        mContext = context.getApplicationContext();
        mUrl = url;
        mRequestMethod = requestMethod;
        mListener = listener;
        mHeaderParams = new HashMap<String, String>();
        // Bound to the main looper so every listener callback runs on the UI thread, not on the
        // worker.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must be called before doRequest; headers are applied after the Cookie header, so a Cookie
     * entry here replaces it.
     */
    public void setHeader(String key, String value) {
        mHeaderParams.put(key, value);
    }

    public void setPostBody(byte[] body) {
        mPostBody = body;
    }

    protected abstract T getResult() throws Exception;

    @Override
    protected void doRequest() {
        DataOutputStream dos = null;
        InputStream in = null;

        try {
            mHttpConnect = createHttpURLConnection();

            // DELETE, HEAD and OPTIONS match neither branch; getResponseCode then connects
            // implicitly with the method set when the connection was created.
            if (RequestMethod.GET == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());

                mHttpConnect.connect();
            } else if (RequestMethod.POST == mRequestMethod || RequestMethod.PUT == mRequestMethod) {
                mHttpConnect.setRequestMethod(mRequestMethod.name());
                mHttpConnect.setDoOutput(true);

                dos = new DataOutputStream(mHttpConnect.getOutputStream());
                if (mPostBody != null) {
                    dos.write(mPostBody);
                }

                // With a null body an empty request body is still sent.
                dos.flush();
            }

            mHttpStatus = HttpStatus.getEnumByCode(mHttpConnect.getResponseCode());
            // A fresh page info for each run, for processResponse to fill.
            mPageInfo = new AudioPageInfo();

            if (HttpStatus.isSuccessCode(mHttpStatus)) {
                in = mHttpConnect.getInputStream();
                processResponse(in);

                // Parsed on the worker thread; only the finished result is handed to the main
                // thread.
                final T result = getResult();

                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mHttpStatus, result, mPageInfo);
                        }
                    });
                }

            } else {
                // Non-success responses still parse the error body, but the listener receives only
                // the status.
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

            if (DEBUG) {
                Logger.debug(TAG, "HttpCode is " + mHttpStatus.toString());
            }
        } catch (final ProtocolException e) {
            error(e);
        } catch (final IOException e) {
            error(e);
        } catch (final Exception e) {
            error(e);
        } finally {
            IoUtils.closeQuietly(dos);
            IoUtils.closeQuietly(in);

            if (mHttpConnect != null) {
                mHttpConnect.disconnect();
            }
        }
    }

    protected abstract void processResponse(InputStream in) throws Exception;

    private HttpURLConnection createHttpURLConnection() throws IOException {
        URL url = new URL(mUrl);
        HttpURLConnection httpConnect = (HttpURLConnection) url.openConnection();
        httpConnect.setRequestMethod(mRequestMethod.name());
        httpConnect.setConnectTimeout(DEFAULT_TIME_OUT);
        httpConnect.setReadTimeout(DEFAULT_TIME_OUT);
        httpConnect.setDoInput(true);

        setRequestHeader(httpConnect);

        return httpConnect;
    }

    @Override
    protected void error(Throwable t) {
        if (mListener != null) {
            final IoTException e = new IoTException("HttpRequest error !", t);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(e);
                }
            });
        }
    }

    private void setRequestHeader(HttpURLConnection httpRequest) {
        // Set first so the custom headers applied next can override it.
        httpRequest.setRequestProperty("Cookie", CookieUtils.getCookie(mContext));

        if (mHeaderParams != null && mHeaderParams.size() > 0) {
            for (Map.Entry<String, String> entry : mHeaderParams.entrySet()) {
                httpRequest.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
