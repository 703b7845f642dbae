package com.baidu.iot.log;

import com.baidu.iot.log.utils.StringUtils;

import java.util.UUID;

/**
 * Snowflake id layout:
 * <blockquote>
 *
 *         <pre>
 *  * The most significant bit(1bit) is 0
 *  * The next 41 bits represent the current timestamp relative to 2018/01/01 00:00:00 (UTC+8)
 *  * The next 3 bits are the data center identifier (DC Id, total 8)
 *  * The next 6 bits are Machine Identifier (total 64)
 *  * The last 13 bits that auto-increment loop from 0 - 8191
 * </pre>
 *
 * </blockquote>
 *
 */
public class SnowFlakeForJPaaS {
    /**
     * The default benchmark time (millisecond) is 1514736000000L
     * which represents 2018/01/01 00:00:00 (UTC+8)
     */
    private static final long INITIAL_TIMESTAMP = 1514736000000L;

    /**
     * The last 13 bits that auto-increment loop from 0 - 8191.
     */
    private static final long SEQUENCE_BITS = 13L;

    /**
     * The next 6 bits are Machine Identifier (total 64).
     */
    private static final long MACHINE_BITS = 6L;

    /**
     * The next 3 bits are the data center identifier (DC Id, total 8).
     */
    private static final long DATA_CENTER_BITS = 3L;


    /**
     * -1L ^ (-1L << n) sets the low n bits: 8191 for sequence, 63 for machine, 7 for data center.
     */
    private static final long MAX_SEQUENCE = -1L ^ (-1L << SEQUENCE_BITS);
    private static final long MAX_MACHINE_ID = -1L ^ (-1L << MACHINE_BITS);
    private static final long MAX_DATA_CENTER_ID = -1L ^ (-1L << DATA_CENTER_BITS);

    /**
     * Machine id sits at bit 13, data center at 19, timestamp at 22.
     */
    private static final long MACHINE_LEFT_SHIFT = SEQUENCE_BITS;
    private static final long DATA_CENTER_LEFT_SHIFT = SEQUENCE_BITS + MACHINE_BITS;
    private static final long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + MACHINE_BITS + DATA_CENTER_BITS;

    private long dataCenterId;
    private long machineId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * Read once, when the class loads.
     */
    private static final String HOSTNAME= System.getenv("HOSTNAME");

    public SnowFlakeForJPaaS(long dataCenterId, long machineId) {
        if (dataCenterId > MAX_DATA_CENTER_ID || dataCenterId < 0) {
            throw new IllegalArgumentException(String.format("dataCenterId can't be greater than %d or less than 0", MAX_DATA_CENTER_ID));
        } else if (machineId > MAX_MACHINE_ID || machineId < 0) {
            throw new IllegalArgumentException(String.format("machineId can't be greater than %d or less than 0", MAX_MACHINE_ID));
        }
        this.dataCenterId = dataCenterId;
        this.machineId = machineId;
    }

    /**
     * Synchronized because sequence and lastTimestamp are shared by every id this instance makes.
     */
    private synchronized long nextId0() {
        long currTimestamp = getNewTimestamp();

        // The exception reaches callers of LogProvider.get().
        if (currTimestamp < lastTimestamp) {
            throw new RuntimeException("Clock moved backwards. Refusing to generate the next id");
        }

        if (currTimestamp == lastTimestamp) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            // More than 8192 ids in one millisecond wrap the sequence to 0, so the call waits for
            // the next millisecond.
            if (sequence == 0) {
                currTimestamp = tilNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0;
        }

        lastTimestamp = currTimestamp;

        // Subtraction binds tighter than <<. With 1 ms after the epoch, ids 0 and 0 and sequence
        // 5, this gives (1 << 22) | 5 = 4194309, hex 400005.
        return (currTimestamp - INITIAL_TIMESTAMP << TIMESTAMP_LEFT_SHIFT) | (dataCenterId << DATA_CENTER_LEFT_SHIFT) | (machineId << MACHINE_LEFT_SHIFT) | sequence;
    }

    private long tilNextMillis(long lastTimestamp) {
        long timestamp = getNewTimestamp();

        // Busy-waits without sleeping.
        while (timestamp <= lastTimestamp) {
            timestamp = getNewTimestamp();
        }

        return timestamp;
    }

    private long getNewTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The snowId no longer depends on the {@link SnowFlakeForJPaaS#dataCenterId},
     * {@link SnowFlakeForJPaaS#machineId} attributes. If HOSTNAME is empty, a
     * random UUID is put at the head of snowId. When HOSTNAME is not empty, the
     * part after its last dash is used as the head instead.<br>
     * For example: e0c7cf78-hsktf-6f24a701 <br>
     * {@code HOSTNAME.substring(HOSTNAME.lastIndexOf("-") + 1, HOSTNAME.length())} <br>
     * Sequential combination: 6f24a701.
     *
     * @return a snowId
     */
    public String nextId() {
        // Without a dash, lastIndexOf returns -1 and the whole HOSTNAME is used. A UUID prefix is
        // new on every call. HOSTNAME "a-b-c1" with the id above gives "c1-400005".
        String prefix = StringUtils.isEmpty(HOSTNAME) ? UUID.randomUUID().toString() :
                HOSTNAME.substring(HOSTNAME.lastIndexOf("-") + 1, HOSTNAME.length());
        // toHexString drops leading zeros, so the length varies.
        return prefix.concat("-").concat(Long.toHexString(nextId0()));
    }
}
