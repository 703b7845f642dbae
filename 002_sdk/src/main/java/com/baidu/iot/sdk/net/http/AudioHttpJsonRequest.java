/*
 * Requests JSON with gzip or deflate encoding, decodes the response body, and fills status and
 * page info through JsonParser.parseAudioInfo. It then extracts the data part and converts it to
 * the result type. Track results get their play URL sets copied from each item's playurl object.
 */
package com.baidu.iot.sdk.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.iot.sdk.AudioRequestListener;
import com.baidu.iot.sdk.impl.AppConfig;
import com.baidu.iot.sdk.model.AudioTrack;
import com.baidu.iot.sdk.net.RequestMethod;
import com.baidu.iot.sdk.util.JsonParser;
import com.baidu.iot.sdk.util.Logger;
import com.baidu.iot.sdk.util.StreamUtils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioHttpJsonRequest<T> extends AudioHttpRequest<T> {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String TAG = "AudioHttpJsonRequest";

    protected String mResponseJson;

    /**
     * Target type for JsonParser.fromJson; String.class makes parseResponse return the raw text.
     */
    private Type mResultClz;

    public AudioHttpJsonRequest(Context context, String url, RequestMethod method, AudioRequestListener<T> listener) {
        super(context, url, method, listener);
        init();
    }

    /**
     * mResultClz stays null when the three-argument constructor is used, until setResultType sets
     * it.
     */
    public AudioHttpJsonRequest(Context context, String url, RequestMethod method, AudioRequestListener<T> listener, Type resultClz) {
        this(context, url, method, listener);
        mResultClz = resultClz;
    }

    public AudioHttpJsonRequest(Context context, String url, RequestMethod method, AudioRequestListener<T> listener, Class<T> resultClz) {
        this(context, url, method, listener);
        mResultClz = resultClz;
    }

    private void init() {
        // Sent on every request; the Accept-Encoding value matches the two decoders in
        // processResponse.
        setHeader("Content-Type", "application/json");
        setHeader("Accept-Encoding", "gzip,deflate");
    }

    @Override
    protected void processResponse(InputStream in) throws Exception {
        String contentType = mHttpConnect.getContentType();
        String contentEncoding = mHttpConnect.getContentEncoding();
        InputStream bodyStream = in;

        // gzip is checked first, so an encoding naming both is read as gzip; any other encoding
        // reads the stream unchanged.
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            bodyStream = new GZIPInputStream(in);
        } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
            bodyStream = new InflaterInputStream(in);
        }

        // Non-JSON bodies are not read, so mResponseJson keeps its earlier value, null on a first
        // run, and getResult then returns null.
        if (!TextUtils.isEmpty(contentType) && contentType.indexOf("json") != -1) {
            mResponseJson = StreamUtils.readString(bodyStream);

            if (DEBUG) {
                Logger.info(TAG, "URL = " + mUrl + " response = " + mResponseJson);
            }

            // Passes the body together with the status and page info that doRequest set before
            // this call.
            JsonParser.parseAudioInfo(mResponseJson, mHttpStatus, mPageInfo);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T getResult() throws Exception {
        if (!TextUtils.isEmpty(mResponseJson)) {
            JSONObject jsonObject = new JSONObject(mResponseJson);
            String resultJson = null;

            // Picks the payload: {"data":[...]} gives the array, {"data":{"list":[...]}} gives the
            // list, {"data":{...}} without a list gives the object, any other data value gives its
            // string form, and a missing data key gives an empty string.
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null) {
                resultJson = data.toString();
            } else {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    data = dataJson.optJSONArray("list");
                    if (data != null) {
                        resultJson = data.toString();
                    } else {
                        resultJson = dataJson.toString();
                    }
                } else {
                    resultJson = jsonObject.optString("data");
                }
            }

            Object res = parseResponse(resultJson);
            // List results are matched to the JSON array by position: item 0 gets the playurl of
            // array element 0, and so on, so the parsed list must keep the array's order and
            // length.
            if (res instanceof java.util.List) {
                JSONArray ja = new JSONArray(resultJson);
                for (int i = 0 ; i < ((List<?>)res).size() ; ++i) {
                    // Only AudioTrack elements are touched; other elements are left as parsed.
                    if (((List<?>)res).get(i) instanceof AudioTrack) {
                        parsePlayUrl(ja.getJSONObject(i).optJSONObject("playurl")
                                , (AudioTrack) ((List<?>) res).get(i));
                    }
                }
            } else if (res instanceof AudioTrack) {
                // A single track reads playurl from the payload object itself.
                JSONObject jb = new JSONObject(resultJson);
                parsePlayUrl(jb.optJSONObject("playurl"), (AudioTrack) res);
            }

            return (T)res;
        }

        return null;
    }

    /**
     * Only formats present under playurl are replaced; a missing bitrate key becomes an empty
     * string. track.audioPlayUrl must be non-null whenever playurl exists.
     */
    private void parsePlayUrl(JSONObject jsonObject, AudioTrack track) {
        if (jsonObject != null) {
            AudioTrack.AudioPlayUrl audioPlayUrl = track.audioPlayUrl;
            JSONObject mp3 = jsonObject.optJSONObject("mp3");
            if (mp3 != null) {
                AudioTrack.AudioPlayUrl.MP3 audioMP3 = new AudioTrack.AudioPlayUrl.MP3();
                audioMP3.url32 = mp3.optString("32");
                audioMP3.url64 = mp3.optString("64");
                audioMP3.url128 = mp3.optString("128");
                audioPlayUrl.mp3 = audioMP3;
            }

            JSONObject m4a = jsonObject.optJSONObject("m4a");
            if (m4a != null) {
                AudioTrack.AudioPlayUrl.M4A audioM4A = new AudioTrack.AudioPlayUrl.M4A();
                audioM4A.url24 = m4a.optString("24");
                audioM4A.url32 = m4a.optString("32");
                audioM4A.url64 = m4a.optString("64");
                audioM4A.url128 = m4a.optString("128");
                audioPlayUrl.m4a = audioM4A;
            }

            JSONObject acc = jsonObject.optJSONObject("acc");
            if (acc != null) {
                AudioTrack.AudioPlayUrl.ACC audioACC = new AudioTrack.AudioPlayUrl.ACC();
                audioACC.url32 = acc.optString("32");
                audioACC.url64 = acc.optString("64");
                audioACC.url128 = acc.optString("128");
                audioPlayUrl.acc = audioACC;
            }
        }
    }

    /**
     * Call before the request runs, since getResult reads the type on the worker thread.
     */
    public void setResultType(Type resultType) {
        mResultClz = resultType;
    }

    public T parseResponse(String res) throws Exception {
        // Literal true and false become Booleans, "null" or null gives null, and any other text
        // goes to the String shortcut or JsonParser.fromJson.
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
}
