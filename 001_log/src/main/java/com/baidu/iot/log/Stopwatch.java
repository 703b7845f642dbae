package com.baidu.iot.log;

import com.google.common.base.Ticker;

/**
 * A timer that counts the elapsed time (in milliseconds), both the
 * self-time while running and the total time from the first start.
 *
 */
public final class Stopwatch {
    /**
     * Lengths of time units in nanoseconds; only MICROSECOND is used here.
     */
    static final long NANOSECOND = 1L;
    static final long MICROSECOND = NANOSECOND * 1000L;
    static final long MILLISECOND = MICROSECOND * 1000L;
    static final long SECOND = MILLISECOND * 1000L;
    static final long MINUTE = SECOND * 60L;
    static final long HOUR = MINUTE * 60L;
    static final long DAY = HOUR * 24L;
    static final int THREE_DECIMALS = 1000;

    private final Ticker ticker;
    /**
     * isRunning covers the current segment for self time; allRunning covers the span since the
     * first start for all time.
     */
    private volatile boolean isRunning;
    private volatile boolean allRunning;
    private volatile long elapsedNanos;
    private volatile long startTick;
    private long start;

    private Stopwatch() {
        this(false);
    }

    private Stopwatch(boolean shouldStart) {
        this.isRunning = shouldStart;
        this.allRunning = shouldStart;
        this.ticker = Ticker.systemTicker();

        if (this.isRunning) {
            this.start = this.ticker.read();
            this.startTick = this.start;
        }
    }

    /**
     * Sum of finished segments, plus the current one while running; ticker readings are treated as
     * nanoseconds.
     */
    private long elapsedNanos() {
        return this.isRunning
                ? this.ticker.read() - this.startTick + this.elapsedNanos
                : this.elapsedNanos;
    }

    /**
     * Converts nanoseconds to milliseconds, keeping three decimal digits.
     *
     * @param nanos The number of nanoseconds
     * @return The number of milliseconds (Retain precision to three digits)
     */
    private float nanosToMillis(long nanos) {
        // Round whole microseconds, then scale to milliseconds with three decimals.
        return Math.round((double) (nanos / MICROSECOND)) / ((float) THREE_DECIMALS);
    }

    /**
     * Return an instance {@code Stopwatch} of the timer.
     *
     * @param isRunning Whether the timer starts running immediately.
     * @return {@code Stopwatch} instance of the timer.
     */
    public static Stopwatch newInstance(boolean isRunning) {
        return new Stopwatch(isRunning);
    }

    /**
     * Returns {@code true} if this instance of {@code Stopwatch} is running.
     *
     * @return {@code true} if this instance of {@code Stopwatch} is running.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Starts/restores a currently paused timer. The timer is running if you have not yet paused it.
     *
     * @return {@code Stopwatch} instance of the timer.
     */
    public Stopwatch start() {
        // Calling start while running restarts the segment, dropping the time since the previous
        // start from selfElapsed.
        this.startTick = this.ticker.read();

        // start only moves on the first start after construction or stop, so allElapsed ignores
        // pauses.
        if (!this.allRunning) {
            this.start = this.startTick;
            this.allRunning = true;
        }
        this.isRunning = true;

        return this;
    }

    /**
     * Pauses the timer. Makes timer suspendable, and the starting time is reset on timer restore.
     *
     * @return {@code Stopwatch} instance of the timer.
     */
    public Stopwatch pause() {
        // Expects a running timer; the time since the last start is added to the total.
        long tick = this.ticker.read();

        this.isRunning = false;
        this.elapsedNanos += tick - this.startTick;

        return this;
    }

    /**
     * Stops the timer and resets all elapsed times.
     *
     * @return {@code Stopwatch} instance of the timer.
     */
    public Stopwatch stop() {
        // startTick is left as is; the next start sets it again.
        this.elapsedNanos = 0;
        this.start = 0;
        this.isRunning = false;
        this.allRunning = false;

        return this;
    }

    /**
     * Returns the elapsed time of the current timer in milliseconds (Retain precision to three digits).
     *
     * @return The elapsed time of the current timer.
     */
    public float selfElapsed() {
        // For example, 1,234,567 ns becomes 1234 whole microseconds by integer division, then
        // 1.234 ms.
        return this.nanosToMillis(this.elapsedNanos());
    }

    /**
     * Returns all elapsed times from the start of the timer in milliseconds (Retain precision to three digits).
     *
     * @return The elapsed time from the start of the timer.
     */
    public float allElapsed() {
        // 0 until first started, and again after stop.
        return this.nanosToMillis(this.allRunning ? this.ticker.read() - this.start : 0);
    }
}
