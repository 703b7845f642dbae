package com.baidu.iot.log;

import com.baidu.iot.log.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A log tool library which provides several methods to help you count or
 * sum up all the time and statistics of your work.<br>
 * It is very useful for business analysis and traffic tracking.
 * <p>
 * Before using it, the first thing to do is get an instance. When you
 * need to work, you may call the `count` method to count a key of events, the
 * method `time` to sum up the time of your activities. At last, you can get
 * all information that has been recorded with the method `format` at any time
 * if you need it.
 * <p>
 * <b>
 * Note: Once all your works are done, you should call the `remove` method to
 * recycle its instance.
 * </b>
 * <p>
 * For example:
 * <pre>
 * {@code
 *      Log log = LogProvider.getInstance().get();
 *      // do something.
 *      log.count("anyKey").time("timeKey", 100);
 *      // do others.
 *      log.time("timerKey").pause();
 *      log.count("anyKey");
 *      log.time("timerKey").start();
 *      // do something else.
 *      log.count("put_from_network");
 *      log.remove();
 * }
 * </pre>
 *
 */
public class Log {
    /**
     * Holds every key:value pair that format prints. ConcurrentHashMap rejects null keys and
     * values, so nulls are filtered or replaced before each put. Output order follows the map's
     * iteration, not insertion.
     */
    private final Map<String, Object> model;
    /**
     * Keys present right after init, including logid, all_t and self_t; remove(String) refuses to
     * delete any of them.
     */
    private final List<String> standards;
    private final Provider provider;
    private final Stopwatch stopwatch;

    private String logId;
    private String appId;
    private String userId;
    private String cuId;
    private String dumiSid;
    private String mod;
    private String query;
    private int pvLost;

    Log(Provider provider, String logId) {
        this.provider = provider;
        this.logId = logId;
        // Started at construction; its self and total elapsed times become self_t and all_t on
        // every format.
        this.stopwatch = Stopwatch.newInstance(true);
        this.model = new ConcurrentHashMap<>();
        this.standards = new LinkedList<>();
        this.init();
    }

    private void init() {
        // logId must be non-null, here and again at each format, since ConcurrentHashMap rejects
        // null values.
        model.put(Constants.LOG_ID, logId);
        model.put(Constants.APP_ID, "");
        model.put(Constants.USER_ID, "");
        model.put(Constants.CU_ID, "");
        model.put(Constants.DUMI_SID, "");
        model.put(Constants.MOD, "");
        model.put(Constants.QUERY, "");
        model.put(Constants.PV_LOST, 0);
        model.put(Constants.ALL_T, 0);
        model.put(Constants.SELF_T, 0);

        // Taken before any user key exists, so only the ten built-in keys count as standard.
        standards.addAll(model.keySet());
    }

    private String encode(Object value) {
        // '%' is escaped first so later escapes are not escaped again: "a b%" becomes "a%20b%25",
        // while escaping spaces first would turn "%20" into "%2520".
        if (!StringUtils.isEmpty(value)) {
            return value.toString()
                    .replaceAll("%", "%25")
                    .replaceAll(" ", "%20")
                    .replaceAll("\\r", "%0D")
                    .replaceAll("\\n", "%0A")
                    .replaceAll("\\t", "%09");
        }

        return "";
    }

    /**
     * Only text longer than 2048 characters counts; exactly 2048 is kept whole.
     */
    private boolean lengthExceeded(String log) {
        return !StringUtils.isEmpty(log) && log.length() > Constants.LENGTH_LIMITATION;
    }

    /**
     * Setters only change fields, so this copies them into the map right before output. Fields the
     * isEmpty check rejects are stored as "" because the map cannot hold null.
     */
    private void feedAttributes() {
        model.put(Constants.LOG_ID, logId);
        model.put(Constants.APP_ID, (StringUtils.isEmpty(appId) ? "" : appId));
        model.put(Constants.USER_ID, (StringUtils.isEmpty(userId) ? "" : userId));
        model.put(Constants.CU_ID, (StringUtils.isEmpty(cuId) ? "" : cuId));
        model.put(Constants.DUMI_SID, (StringUtils.isEmpty(dumiSid) ? "" : dumiSid));
        model.put(Constants.MOD, (StringUtils.isEmpty(mod) ? "" : mod));
        model.put(Constants.QUERY, (StringUtils.isEmpty(query) ? "" : query));
        model.put(Constants.PV_LOST, pvLost);
        // self_t leaves out time the global stopwatch spent paused; all_t counts from its first
        // start.
        model.put(Constants.SELF_T, stopwatch.selfElapsed());
        model.put(Constants.ALL_T, stopwatch.allElapsed());
    }

    private void appendTo(StringBuilder log) {
        for (Map.Entry entry : model.entrySet()) {
            // Capacity stands for "anything written yet": new StringBuilder(0) has capacity 0
            // until the first append. So format() without extra starts with no leading space,
            // while extra text is followed by one.
            if (log.capacity() > 0) {
                log.append(" ");
            }

            log.append(entry.getKey().toString()).append(":");

            Object value = entry.getValue();
            // A timer from time(String) prints its self elapsed milliseconds rather than the
            // object.
            if (value instanceof Stopwatch) {
                log.append(((Stopwatch) value).selfElapsed());
                continue;
            }
            // Counters, fixed times and appended values all pass through encode.
            log.append(this.encode(value));
        }
    }

    /**
     * Outputs all information recorded in this log as a string of
     * space-separated {@code key:value} pairs, for example:
     * <blockquote>
     *
     *      logid:... appid:... userid:... cuid:... dumisid:... mod:...
     *      query:... pv_lost:0 all_t:... self_t:...
     *
     * </blockquote>
     * Values are percent-encoded for '%', space, CR, LF and TAB.
     *
     * @return A visible log string for output or processing
     */
    public String format() {
        return this.format(null);
    }

    /**
     * Outputs the given extra text followed by all information recorded in
     * this log as space-separated {@code key:value} pairs, for example:
     * <blockquote>
     *
     *      extra logid:... appid:... userid:... cuid:... dumisid:... mod:...
     *      query:... pv_lost:0 all_t:... self_t:...
     *
     * </blockquote>
     * Note: The `extra` is your passed parameter.<br>
     * If the extra text is longer than 2048 characters, it is truncated to
     * 2048 characters and an ellipsis (...) is appended to it.
     *
     * @param extra Extra leading log for output
     * @return A visible log string for output or processing
     */
    public String format(String extra) {
        StringBuilder stringBuilder;

        if (StringUtils.isEmpty(extra)) {
            stringBuilder = new StringBuilder(0);
        } else {
            // For example, 3000 characters of extra keep the first 2048 and become 2051 with the
            // ellipsis.
            if (this.lengthExceeded(extra)) {
                extra = extra.substring(0, Constants.LENGTH_LIMITATION);
                extra += "...";
            }

            stringBuilder = new StringBuilder(extra);
        }

        // Must run before appendTo so the output carries current field values and elapsed times.
        this.feedAttributes();
        this.appendTo(stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Increments the specified counter, starting at 1.
     *
     * @param counter The name of counter.
     * @return This log.
     */
    public Log count(String counter) {
        // The stored value is parsed from its text, so "5" appended under the same key continues
        // to 6. Non-integer text throws NumberFormatException, and Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        if (!StringUtils.isEmpty(counter)) {
            // count("hit") twice leaves hit_cnt:2; remove must then be given "hit_cnt".
            counter += Constants.COUNT_SUFFIX;
            // If a counter belonging to the specified key exists, it will
            // be incremented.
            model.put(counter, (model.containsKey(counter) && model.get(counter) != null)
                    ? Integer.parseInt(model.get(counter).toString()) + 1 : 1);
        }

        return this;
    }

    /**
     * Returns the value of the requested counter.
     *
     * @param counter The name of counter.
     * @return The value of the requested counter.
     */
    public int getCount(String counter) {
        // A null name becomes "null_cnt" by string concatenation; an absent counter reads as 0.
        counter += Constants.COUNT_SUFFIX;

        return model.containsKey(counter)
                ? Integer.parseInt(model.get(counter).toString()) : 0;
    }

    /**
     * Records a fixed time value for the specified timer key.
     *
     * @param timer The timer key
     * @param value The time in milliseconds; negative values are stored as 0.
     * @return This log.
     */
    public Log time(String timer, long value) {
        if (!StringUtils.isEmpty(timer)) {
            timer += Constants.TIME_SUFFIX;
            // Stored as a Long, replacing any running timer under the same key; -5 is stored as 0.
            model.put(timer, Math.max(0, value));
        }

        return this;
    }

    /**
     * Returns the running timer of the specified key, creating and starting
     * one if it does not exist yet.
     *
     * @param timer The timer key
     * @return The requested timer.
     */
    public Stopwatch time(String timer) {
        // null becomes "", giving the key "_t".
        if (timer == null) {
            timer = "";
        }

        // A timer named "all" or "self" shares all_t or self_t with the global stopwatch, and
        // format overwrites it.
        timer += Constants.TIME_SUFFIX;

        // If a timer belonging to the specified key exists, it will
        // be return.
        if (model.containsKey(timer) && model.get(timer) != null
                && model.get(timer) instanceof Stopwatch) {
            return (Stopwatch) model.get(timer);
        }

        // A fixed value from time(String, long) under this key is replaced by the new running
        // timer.
        Stopwatch stopwatch = Stopwatch.newInstance(true);
        model.put(timer, stopwatch);
        return stopwatch;
    }

    /**
     * Returns the value of the requested timer in milliseconds.
     *
     * @param timer The name of timer.
     * @return The value of the requested timer in milliseconds.
     */
    public float getTime(String timer) {
        // For example, time("db", 100) then getTime("db") returns 100.0; a null name looks up
        // "null_t".
        timer += Constants.TIME_SUFFIX;
        if (model.containsKey(timer)) {
            Object value = model.get(timer);
            if (value != null) {
                if (value instanceof Stopwatch) {
                    return ((Stopwatch) value).selfElapsed();
                }

                return Float.parseFloat(value.toString());
            }
        }

        return 0.0f;
    }

    /**
     * Revoke this instantiated log object from the container provider, that
     * takes a snapshot from {@link LogProvider#put(Log)}.
     */
    public void remove() {
        // Revokes by the current logId, so after setLogId the entry put under the earlier id is
        // left to the expiry cleaner.
        provider.revoke(logId);
    }

    /**
     * Remove the log specified by the key. <b>Note</b>: standard elements
     * cannot be deleted such as: appid, userid ,cuid, dumisid, mod, query
     * or pv_lost.
     *
     * @param key The specified log key.
     * @return This log.
     */
    public Log remove(String key) {
        if (!StringUtils.isEmpty(key)) {
            // Keys match as stored, suffix included.
            if (!standards.contains(key)) {
                model.remove(key);
            }
        }
        return this;
    }

    /**
     * Append the extra log.
     *
     * @param extra Extra tail log.
     * @return This log.
     */
    public Log append(Map<String, Object> extra) {
        if (extra != null && !extra.isEmpty()) {
            // Supply mapping information to access the extra model
            for (Map.Entry entry : extra.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Keys are stored by their String.valueOf text, so Integer 1 and "1" share one
                // key.
                if (key != null && !StringUtils.isEmpty(String.valueOf(key)) && value != null) {
                    // A standard key such as appid is accepted but rewritten from its field at the
                    // next format.
                    model.put(String.valueOf(key), value);
                }
            }
        }
        return this;
    }

    /**
     * If the key exists, the value of the key will be replaced by the
     * specified value, or will return a new mapping that binds a key to a
     * specified value.
     *
     * @param key The specified log key.
     * @param value The value of the key.
     * @return This log.
     */
    public Log append(String key, Object value) {
        if (!StringUtils.isEmpty(key) && value != null) {
            model.put(key, value);
        }
        return this;
    }

    /**
     * Returns this log identifier.
     *
     * @return The log identifier.
     */
    public String getLogId() {
        return logId;
    }

    /**
     * Sets a new identifier of the log.
     *
     * @param logId A new identifier.
     * @return This log.
     */
    public Log setLogId(String logId) {
        // Only the field changes; the provider keeps the log under the old id.
        this.logId = logId;
        return this;
    }

    /**
     * Returns the appid of log.
     *
     * @return The appid of log.
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Sets the appid of log.
     *
     * @param appId The appid of log.
     * @return This log.
     */
    public Log setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * Returns the userid of log.
     *
     * @return The userid of log.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the userid of log.
     *
     * @param userId The userid of log.
     * @return This log.
     */
    public Log setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Returns the cuid of log.
     *
     * @return The cuid of log.
     */
    public String getCuId() {
        return cuId;
    }

    /**
     * Sets the cuid of log.
     *
     * @param cuId The cuid of log.
     * @return This log.
     */
    public Log setCuId(String cuId) {
        this.cuId = cuId;
        return this;
    }

    /**
     * Returns the dumisid of log.
     *
     * @return The dumisid of log.
     */
    public String getDumiSid() {
        return dumiSid;
    }

    /**
     * Sets the dumisid of log.
     *
     * @param dumiSid The dumisid of log.
     * @return This log.
     */
    public Log setDumiSid(String dumiSid) {
        this.dumiSid = dumiSid;
        return this;
    }

    /**
     * Returns the mod of log.
     *
     * @return The mod of log.
     */
    public String getMod() {
        return mod;
    }

    /**
     * Sets the mod of log.
     *
     * @param mod The mod of log.
     * @return This log.
     */
    public Log setMod(String mod) {
        this.mod = mod;
        return this;
    }

    /**
     * Returns the query of log.
     *
     * @return The query of log.
     */
    public String getQuery() {
        return query;
    }

    /**
     * Sets the query of log.
     *
     * @param query The query of log.
     * @return This log.
     */
    public Log setQuery(String query) {
        this.query = query;
        return this;
    }

    /**
     * Returns the pv_lost of log.
     *
     * @return The pv_lost of log.
     */
    public int getPvLost() {
        return pvLost;
    }

    /**
     * Sets the pv_lost of log; 1 means data is lost.
     *
     * @param pvLost The pv_lost of log.
     * @return This log.
     */
    public Log setPvLost(int pvLost) {
        this.pvLost = pvLost;
        return this;
    }

    /**
     * Sets the pv_lost of log: 0 if succeeded, otherwise 1.
     *
     * @param succeeded Whether the request succeeded.
     * @return This log.
     */
    public Log setPvLost(boolean succeeded) {
        setPvLost(succeeded ? 0 : 1);
        return this;
    }

    /**
     * Returns the global timer to count all time and self elapsed time.
     *
     * @return The global timer to count.
     */
    public Stopwatch getStopwatch() {
        // Pausing this lowers self_t but not all_t; stop resets both to 0.
        return stopwatch;
    }
}
