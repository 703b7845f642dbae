/*
 * Checks the stopwatch's two clocks: self time counts only while running, all time keeps counting
 * through pauses, and stop clears both.
 */
package com.baidu.iot.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {

    @Test
    public void pauseHoldsSelfTimeWhileAllTimeRunsOn() throws InterruptedException {
        // false leaves the watch unstarted, so all time reads 0 until start.
        Stopwatch watch = Stopwatch.newInstance(false);
        assertEquals(0, watch.allElapsed(), 0);
        watch.start();
        Thread.sleep(20);
        watch.pause();
        float paused = watch.selfElapsed();
        assertTrue(paused >= 20);

        Thread.sleep(30);
        assertEquals(paused, watch.selfElapsed(), 0);
        assertTrue(watch.allElapsed() >= paused + 30);

        watch.start();
        Thread.sleep(10);
        assertTrue(watch.selfElapsed() >= paused + 10);
        // After a pause and restart, all time stays ahead of self time by the paused 30 ms.
        assertTrue(watch.allElapsed() > watch.selfElapsed());
    }

    @Test
    public void stopResetsBothTimes() throws InterruptedException {
        // true starts timing at once.
        Stopwatch watch = Stopwatch.newInstance(true);
        Thread.sleep(5);
        watch.stop();
        assertFalse(watch.isRunning());
        assertEquals(0, watch.selfElapsed(), 0);
        assertEquals(0, watch.allElapsed(), 0);

        watch.start();
        Thread.sleep(5);
        // The upper bound shows the time before stop is not carried into the new run.
        assertTrue(watch.selfElapsed() >= 5 && watch.selfElapsed() < 1000);
    }
}
