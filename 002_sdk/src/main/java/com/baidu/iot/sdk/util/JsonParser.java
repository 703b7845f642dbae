/*
 * Turns server JSON replies into objects: fromJson decodes a whole body through Gson by Type, and
 * three parse methods copy status, message and paging fields from differently shaped replies into
 * caller-owned HttpStatus and page objects. None of them throws; a failure is logged and can leave
 * the targets partly filled.
 */
package com.baidu.iot.sdk.util;

import android.util.Log;

import com.baidu.iot.sdk.HttpStatus;
import com.baidu.iot.sdk.model.AudioPageInfo;
import com.baidu.iot.sdk.model.MusicPageInfo;
import com.baidu.iot.sdk.model.PageInfo;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonParser {

    /**
     * A fresh Gson is made per call; malformed JSON or a type mismatch returns null instead of
     * throwing.
     */
    public static <T> T fromJson(String json, Type cls) {
        T ret = null;
        try {
            Gson gson = new Gson();
            ret = gson.fromJson(json, cls);
        }catch (Exception e){
            Log.d("iot_result","err="+e);
            e.printStackTrace();
        }
        return ret;
    }


    public static void parseBaseInfo(String json, HttpStatus base, PageInfo page){
        try {
            JSONObject obj = new JSONObject(json);
            // Page fields are set before the status fields, so a null page throws here and leaves
            // base untouched.
            page.start = obj.optInt("start");
            page.limit = obj.optInt("limit");
            page.total = obj.optInt("total");
            base.setMessage(obj.optString("msg"));
            // A missing or non-numeric "code" reads as 0, so needAuth is still read.
            base.setResponseCode(obj.optInt("code"));

            // Credentials are copied only when needAuth is an object; optString gives "" for a
            // missing accessKey or secretKey.
            JSONObject needAuthJs = obj.optJSONObject("needAuth");
            if(needAuthJs!=null) {
                base.setClientId(needAuthJs.optString("accessKey"));
                base.setClientSecret(needAuthJs.optString("secretKey"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
}


    public static void parseAudioInfo(String json, HttpStatus base, AudioPageInfo page) {
        try {
            JSONObject obj = new JSONObject(json);
            base.setMessage(obj.optString("msg"));
            // Here the response code is read from "status"; a missing or non-numeric value reads
            // as 0.
            base.setResponseCode(obj.optInt("status"));
            // getJSONObject throws when "data" is missing or not an object, leaving message and
            // status set while the page keeps its old values.
            JSONObject js = obj.getJSONObject("data");

            page.page = js.optInt("page");
            page.psize = js.optInt("psize");
            page.total = js.optInt("total");
            page.play_postion = js.optInt("play_postion");
            page.play_token = js.optInt("play_token");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void parseMusicInfo(String json, HttpStatus base, MusicPageInfo page){
        try {
            JSONObject obj = new JSONObject(json);
            // A response without a "message" key gives an empty message.
            base.setMessage(obj.optString("message"));
            base.setResponseCode(obj.optInt("status"));
            // As in parseAudioInfo, a reply without a data object leaves the page fields
            // unchanged.
            JSONObject js = obj.getJSONObject("data");

            page.page = js.optInt("page");
            page.page_size = js.optInt("page_size");
            page.total_page = js.optInt("total_page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
