/*
 * Shows one request's log: tags set in a chain, counters plus fixed and running timers, extra
 * fields, then one formatted line printed with a head and the log removed from the provider.
 */
package com.baidu.iot.log.example;

import com.baidu.iot.log.Log;
import com.baidu.iot.log.LogProvider;
import com.baidu.iot.log.Stopwatch;

import java.util.HashMap;
import java.util.Map;

/**
 * A caller of the log library: one log for one request, printed as one line.
 */
public class LogExample {

    public static void main(String[] args) throws InterruptedException {
        Log log = LogProvider.getInstance().get();
        log.setAppId("demo-app").setUserId("user-42").setCuId("speaker-7").setQuery("play music")
                .setPvLost(true);

        log.count("cache_hit").count("cache_hit").time("db", 12);
        Stopwatch fetch = log.time("fetch");
        Thread.sleep(15);
        // Pausing freezes the fetch time before format reads it.
        fetch.pause();

        Map<String, Object> extra = new HashMap<>();
        extra.put("city", "beijing");
        log.append(extra).append("status", 200);

        System.out.println(log.format("request done"));
        log.remove();
    }
}
