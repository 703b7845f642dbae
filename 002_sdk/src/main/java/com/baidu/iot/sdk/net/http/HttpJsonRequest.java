/*
 * Builds on HttpRequest to request JSON with gzip or deflate encoding and decode a JSON body. It
 * fills status and page info through JsonParser.parseBaseInfo. It then converts the data part of
 * the response to the result type set in the constructor or setResultType. Response text is logged
 * in chunks when debugging is on.
 */
package com.baidu.iot.sdk.net.http;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.iot.sdk.IoTRequestListener;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.util.JsonParser;
import com.baidu.iot.sdk.util.StreamUtils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonRequest<T> extends HttpRequest<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "HttpJsonRequest";

    protected String mResponseJson;

    private Type mResultClz;

    public HttpJsonRequest(String url, RequestMethod method, IoTRequestListener<T> listener) {
        super(url, method, listener);
        init();
    }

    public HttpJsonRequest(String url, RequestMethod method, IoTRequestListener<T> listener, Type resultClz) {
        this(url, method, listener);
        mResultClz = resultClz;
    }

    public HttpJsonRequest(String url, RequestMethod method, IoTRequestListener<T> listener, Class<T> resultClz) {
        this(url, method, listener);
        mResultClz = resultClz;
    }

    private void init() {
        setHeader("Content-Type", "application/json");
        setHeader("Accept-Encoding", "gzip,deflate");
    }

    @Override
    protected void processResponse(InputStream in) throws Exception {
        String contentType = mHttpConnect.getContentType();
        String contentEncoding = mHttpConnect.getContentEncoding();
        InputStream bodyStream = in;

        // gzip wins when the header names both; other encodings are read unchanged.
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            bodyStream = new GZIPInputStream(in);
        } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
            bodyStream = new InflaterInputStream(in);
        }

        // Non-JSON bodies are skipped, so getResult returns null unless earlier text is stored.
        if (!TextUtils.isEmpty(contentType) && contentType.indexOf("json") != -1) {
            mResponseJson = StreamUtils.readString(bodyStream);

            if (AppConfig.DEBUG) {
                // Goes through log below so a long body is split into 2000-character pieces.
                log(TAG, "URL = " + mUrl + " response = " + mResponseJson);
            }

            JsonParser.parseBaseInfo(mResponseJson, mHttpStatus, mPageInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T getResult() throws Exception {
        if (!TextUtils.isEmpty(mResponseJson)) {
            JSONObject jsonObject = new JSONObject(mResponseJson);
            String resultJson = null;

            // Unlike the audio variant, a data object is used whole, with no list lookup, and no
            // play URLs are filled.
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null) {
                resultJson = data.toString();
            } else {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    resultJson = dataJson.toString();
                } else {
                    // Example: {"code":0} has no data key, optString gives an empty string, so the
                    // whole text {"code":0} is converted instead; {"data":5} gives "5".
                    resultJson = jsonObject.optString("data");
                    if (TextUtils.isEmpty(resultJson)) {
                        resultJson = jsonObject.toString();
                    }
                }
            }

            return parseResponse(resultJson);
        }

        return null;
    }

    /**
     * Call before the request runs; getResult reads the type on the worker thread.
     */
    public void setResultType(Type resultType) {
        mResultClz = resultType;
    }

    public T parseResponse(String res) throws Exception {
        // Example: "true" gives a Boolean true, "null" gives null, "abc" with String.class gives
        // "abc", and other text is parsed by JsonParser.fromJson into mResultClz.
        if (res != null && !res.equals("null")) {
            if (res.equals("true")) {
                return (T) new Boolean("true");
            } else if (res.equals("false")) {
                return (T) new Boolean("false");
            } else {
                if(mResultClz == String.class){
                    return (T) res;
                }else{
                    return JsonParser.fromJson(res, mResultClz);
                }
            }
        }

        return null;
    }

    /**
     * Chunk size in characters for log.
     */
    private static int LOG_MAXLENGTH = 2000;

    // Logs long messages in chunks of LOG_MAXLENGTH characters, at most 100 chunks.
    public static void log(String tag, String msg) {
        // Example: 4500 characters log as tag0 [0,2000), tag1 [2000,4000), then tag [4000,4500).
        // Text past 200,000 characters is not logged.
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            if (strLength > end) {
                Log.d(tag + i, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                // Also the only output for messages of 2000 characters or fewer, which log once
                // under the bare tag.
                Log.d(tag, msg.substring(start, strLength));
                break;
            }
        }
    }
}
