package com.baidu.iot.log;

/**
 * Container provider of logs. Hold logs by the key of logid, and clean the
 * out-of-date logs to insure that there is no memory leak problem. In order
 * to make log consistency in your scope, or you can also manually manage log
 * container through the method of {@link Provider#put(Object log)}.<br>
 * To achieve this, use code like this:
 * <pre>
 * {@code
 *     LogProvider.getInstance().put(log);
 * }
 * </pre>
 * <p>
 * <b>
 * Note: It is very important that you invoke the method of
 * {@link Provider#put(Object log)} explicitly and revoke the log object
 * manually by {@link Provider#revoke(String logId)} to recycle useless objects which
 * is a snapshot of the current log object, or the queue will be
 * never ending stay in memory.
 * </b>
 *
 */
public interface Provider<E> {
    /**
     * Put the log container into queue.
     *
     * @param log The log content.
     */
    void put(E log);

    /**
     * Get the log container specified by key. If the key for which log exists,
     * if exists, return directly.<br>
     * If the key for which log does not exist, it will be added to queue
     * container instantly.
     *
     * @param key The log key.
     * @return The log of value bound by key.
     */
    E get(String key);

    /**
     * Get the log container. If the key for which log does not exist, it will
     * generate key based on current snowflake algorithm to add queue container
     * instantly.
     *
     * @return The log of value bound by key.
     */
    E get();

    /**
     * Whether the log has already provided.
     *
     * @param logId The log identifier.
     * @return true represents the log has already provided; false represents
     * no log do not exists.
     */
    boolean contains(String logId);

    /**
     * Revoke this instantiated log object from the container provider, that
     * takes a snapshot from {@link Provider#put(Object log)}.
     *
     * @param logId The log identifier.
     */
    void revoke(String logId);

    /**
     * Returns the default survival time of the log given at {@link Provider}
     * initialization. If the unit of measurement of the return value is not
     * other specified, it must be millisecond.
     *
     * @return The default survival time of the log.
     */
    long getExpireTime();

    /**
     * Sets the survival time of the log.
     *
     * @param milliSeconds Integer number, survival time of the log.
     */
    void setExpireTime(long milliSeconds);

    /**
     * Returns the default scan and clean interval of the log given at {@link
     * Provider} initialization. If the unit of measurement of the return
     * value is not other specified, it must be millisecond.
     *
     * @return The default scan and clean interval of the log.
     */
    long getInterval();

    /**
     * Sets the scan and clean interval of the log.
     *
     * @param milliSeconds Positive number, scan and clean interval
     * of the log.
     */
    void setInterval(long milliSeconds);
}
