/*
 * Key names and limits that Log uses to build its space-separated key:value output, plus the
 * suffixes it adds to counter and timer names.
 */
package com.baidu.iot.log;

/**
 * A constant attribute collections.
 *
 */
class Constants {
    static final String LOG_ID = "logid";
    static final String APP_ID = "appid";
    static final String USER_ID = "userid";
    static final String CU_ID = "cuid";
    static final String DUMI_SID = "dumisid";
    static final String MOD = "mod";
    static final String QUERY = "query";
    static final String PV_LOST = "pv_lost";
    static final String ALL_T = "all_t";
    static final String SELF_T = "self_t";
    /**
     * Added to timer names, so time("db") stores its value under db_t.
     */
    static final String TIME_SUFFIX = "_t";
    static final String COUNT_SUFFIX = "_cnt";

    /**
     * Longest extra text that Log.format keeps; longer text is cut to 2048 characters and followed
     * by "...".
     */
    static final int LENGTH_LIMITATION = 2048;
}
