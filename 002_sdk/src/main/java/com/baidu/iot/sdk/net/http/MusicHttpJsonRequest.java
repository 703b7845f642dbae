/*
 * Turns JSON responses of the cookie-carrying music requests into a typed result. The constructors
 * add JSON content-type and gzip/deflate accept headers. processResponse removes the compression
 * named in Content-Encoding, keeps the text in mResponseJson and lets JsonParser fill status and
 * paging. getResult then picks the payload under "data" and converts it in parseResponse, using
 * the type given at construction or by setResultType.
 */
package com.baidu.iot.sdk.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.iot.sdk.MusicRequestListener;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.util.JsonParser;
import com.baidu.iot.sdk.util.Logger;
import com.baidu.iot.sdk.util.StreamUtils;
import com.baidu.iot.sdk.net.RequestMethod;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicHttpJsonRequest<T> extends MusicHttpRequest<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static final String TAG = MusicHttpJsonRequest.class
            .getSimpleName();

    protected String mResponseJson;
    /**
     * Target type for JsonParser.fromJson; it stays null if the four-argument constructor is used
     * and setResultType is never called.
     */
    private Type mResultClz;

    public MusicHttpJsonRequest(Context context, String url,
            RequestMethod method, MusicRequestListener<T> listener) {
        super(context, url, method, listener);
        init();
    }

    public MusicHttpJsonRequest(Context context, String url,
            RequestMethod method, MusicRequestListener<T> listener,
            Type resultType) {
        this(context, url, method, listener);
        mResultClz = resultType;
    }

    public MusicHttpJsonRequest(Context context, String url,
            RequestMethod method, MusicRequestListener<T> listener,
            Class<T> resultClz) {
        this(context, url, method, listener);
        mResultClz = resultClz;
    }

    private void init() {
        setHeader("Content-Type", "application/json");
        // Because this header is set explicitly, processResponse undoes the compression itself
        // according to Content-Encoding.
        setHeader("Accept-Encoding", "gzip,deflate");
    }

    @Override
    protected void processResponse(InputStream in) throws Exception {
        String contentType = mHttpConnect.getContentType();

        String contentEncoding = mHttpConnect.getContentEncoding();
        InputStream wrappedInputStream = null;

        // gzip is tested first, so a value naming both encodings is read as gzip; with no
        // Content-Encoding header the stream is used as is.
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            wrappedInputStream = new GZIPInputStream(in);
        } else if (contentEncoding != null
                && contentEncoding.contains("deflate")) {
            wrappedInputStream = new InflaterInputStream(in);
        } else {
            wrappedInputStream = in;
        }

        // Bodies whose content type lacks "json" are not read, so mResponseJson stays unset and
        // getResult returns null.
        if (!TextUtils.isEmpty(contentType) && contentType.indexOf("json") != -1) {
            mResponseJson = StreamUtils.readString(wrappedInputStream);
            if (DEBUG) {
                Logger.info(TAG, "URL = " + mUrl
                        + " response = " + mResponseJson);
            }
            // Runs for both success and error bodies, so paging data is parsed whichever way the
            // request went.
            JsonParser.parseMusicInfo(mResponseJson, mHttpStatus, mPageInfo);
        }
    }

    @Override
    protected T getResult() throws Exception {
        T result = null;
        if (!TextUtils.isEmpty(mResponseJson)) {
            JSONObject jsonObj = new JSONObject(mResponseJson);

            // get result
            String dataJson = null;
            // Picking the payload: {"data":[1,2]} gives "[1,2]", {"data":{"list":[..]}} gives the
            // list, any other object under data gives that object, and a scalar such as
            // {"data":true} gives its text, "true".
            JSONArray jsonArray = jsonObj.optJSONArray("data");
            if (jsonArray != null) {
                dataJson = jsonArray.toString();
            } else {
                JSONObject jsonObject = jsonObj.optJSONObject("data");
                if (jsonObject != null) {
                    jsonArray = jsonObject.optJSONArray("list");

                    if (jsonArray != null) {
                        dataJson = jsonArray.toString();
                    } else {
                        dataJson = jsonObject.toString();
                    }
                } else {
                    dataJson = jsonObj.optString("data");
                }
            }
            result = parseResponse(dataJson);
        }
        return result;
    }

    public void setResultType(Type type) {
        this.mResultClz = type;
    }

    @SuppressWarnings("unchecked")
    public T parseResponse(String json) throws Exception {
        // true and false become Boolean before the result type is checked; null input and the
        // literal "null" give null.
        if (json == null || json.equals("null")) {
            return null;
        } else if (json.equals("true")) {
            return (T) Boolean.valueOf("true");
        } else if (json.equals("false")) {
            return (T) Boolean.valueOf("false");
        } else if (mResultClz == String.class) {
            return (T) json;
        } else {
            return JsonParser.fromJson(json, mResultClz);
        }
    }
}
