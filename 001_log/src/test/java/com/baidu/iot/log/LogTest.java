/*
 * Tests one Log's record keeping and its one-line output: counters, fixed and running timers,
 * standard and extra fields, and how format encodes values and cuts a long head. format joins
 * key:value pairs with single spaces, so each test splits the line and looks for exact pairs.
 * Every test gets a fresh log from the provider, and tearDown unregisters it.
 */
package com.baidu.iot.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class LogTest {

    private final Log log = LogProvider.getInstance().get();

    @After
    public void tearDown() {
        log.remove();
    }

    private List<String> pairs(String line) {
        return Arrays.asList(line.split(" "));
    }

    @Test
    public void countersCountAndContinueFromAppendedValues() {
        // Counters show up in the line as name_cnt.
        log.count("hit").count("hit");
        assertEquals(2, log.getCount("hit"));
        assertTrue(pairs(log.format()).contains("hit_cnt:2"));
        assertEquals(0, log.getCount("never"));

        // An appended name_cnt value seeds the counter, so one more count turns 5 into 6.
        log.append("retry_cnt", "5").count("retry");
        assertEquals(6, log.getCount("retry"));
    }

    @Test
    public void timersHoldFixedAndRunningTimes() throws InterruptedException {
        // A negative fixed time is stored as 0.
        log.time("db", 100).time("negative", -5);
        assertEquals(100.0f, log.getTime("db"), 0);
        assertEquals(0.0f, log.getTime("negative"), 0);

        // Pausing the log's own stopwatch keeps the 20 ms spent on io out of self_t while all_t
        // keeps running, which the last check relies on.
        log.getStopwatch().pause();
        Stopwatch io = log.time("io");
        assertTrue(io.isRunning());
        assertSame(io, log.time("io"));
        Thread.sleep(20);
        io.pause();
        log.getStopwatch().start();
        assertTrue(log.getTime("io") >= 20);

        List<String> line = pairs(log.format());
        assertTrue(line.contains("db_t:100"));
        assertTrue(line.contains("negative_t:0"));
        assertTrue(line.contains("io_t:" + io.selfElapsed()));
        float self = Float.parseFloat(valueOf(line, "self_t"));
        float all = Float.parseFloat(valueOf(line, "all_t"));
        // With self paused during the sleep, all_t leads self_t by at least the 20 ms slept.
        assertTrue(all >= self + 20);
    }

    /**
     * Returns the text after key: in the first matching pair, or fails the test naming the missing
     * key.
     */
    private String valueOf(List<String> line, String key) {
        for (String pair : line) {
            if (pair.startsWith(key + ":")) {
                return pair.substring(key.length() + 1);
            }
        }
        throw new AssertionError(key + " missing from " + line);
    }

    @Test
    public void fieldsAreSetAppendedAndRemovedButStandardsStay() {
        log.setAppId("app").setUserId("u1").setCuId("c1").setDumiSid("s1").setMod("m")
                .setQuery("q").setPvLost(false).setLogId("id-1");
        List<String> line = pairs(log.format());
        for (String pair : new String[] {"appid:app", "userid:u1", "cuid:c1", "dumisid:s1", "mod:m",
                "query:q", "pv_lost:1", "logid:id-1"}) {
            assertTrue(pair, line.contains(pair));
        }
        // setPvLost(false) prints pv_lost:1 and true prints 0, while an int is printed as given.
        assertTrue(pairs(log.setPvLost(true).format()).contains("pv_lost:0"));
        assertTrue(pairs(log.setPvLost(3).format()).contains("pv_lost:3"));

        Map<String, Object> extra = new HashMap<>();
        extra.put("city", "bj");
        // A null extra value is left out of the line altogether.
        extra.put("empty", null);
        log.append(extra).append("lang", "zh");
        line = pairs(log.format());
        assertTrue(line.contains("city:bj") && line.contains("lang:zh"));
        assertFalse(log.format().contains("empty:"));

        assertFalse(log.remove("city").format().contains("city:"));
        // self_t is a standard field: removing it leaves the self timer at 100.
        log.time("self", 100).remove("self_t");
        assertEquals(100.0f, log.getTime("self"), 0);
    }

    @Test
    public void formatEncodesValuesAndCutsLongExtraText() {
        // Without a head the line starts at the first pair, and an unset appid still prints as
        // appid: with nothing after it.
        assertFalse(log.format().startsWith(" "));
        assertTrue(pairs(log.format()).contains("appid:"));
        String headed = log.format("head");
        assertTrue(headed.startsWith("head ") && !headed.startsWith("head  "));

        // Space, percent, CR, LF and tab are percent-encoded, and % itself becomes %25, so text
        // that already looks encoded is encoded again.
        log.append("text", "a b%\r\n\t").append("escaped", "%20");
        List<String> line = pairs(log.format());
        assertTrue(line.contains("text:a%20b%25%0D%0A%09"));
        assertTrue(line.contains("escaped:%2520"));

        // A head of exactly 2048 characters is kept whole; one more character cuts it to the first
        // 2048 followed by three dots.
        String exact = repeat('x', 2048);
        assertTrue(log.format(exact).startsWith(exact + " "));
        String cut = log.format(exact + "y");
        assertTrue(cut.startsWith(exact + "... "));
        assertFalse(cut.contains("xy"));
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
