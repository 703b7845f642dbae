/*
 * Exercises the singleton log provider: creating, finding, registering and revoking logs by id,
 * the background cleaner that drops logs past their expiry, and the checks on expiry and cleaner
 * interval. All tests share one provider instance, so any test that changes its timing puts both
 * values back to 30000 before it ends.
 */
package com.baidu.iot.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LogProviderTest {

    private final LogProvider provider = LogProvider.getInstance();

    @Test
    public void logsAreRegisteredFoundAndRevoked() {
        Log log = provider.get();
        assertTrue(provider.contains(log.getLogId()));
        assertNotEquals(log.getLogId(), provider.get().getLogId());
        Log unnamed = provider.get("");
        // An empty key still yields a new generated id of the form text, dash, hex digits,
        // registered like any other.
        assertTrue(unnamed.getLogId().matches(".+-[0-9a-f]+") && provider.contains(unnamed.getLogId()));

        Log byKey = provider.get("request-1");
        assertEquals("request-1", byKey.getLogId());
        assertTrue(provider.contains("request-1"));
        // Asking again for an id that is already registered returns the same instance, not a fresh
        // log.
        assertSame(byKey, provider.get("request-1"));

        Log own = new Log(provider, "request-2");
        // put registers a log the caller built, under the id it was given.
        provider.put(own);
        assertSame(own, provider.get("request-2"));

        provider.revoke("request-1");
        assertFalse(provider.contains("request-1"));
        own.remove();
        assertFalse(provider.contains("request-2"));
        log.remove();
        assertFalse(provider.contains(log.getLogId()));
    }

    @Test
    public void cleanerDropsLogsOnceTheyExpire() throws InterruptedException {
        try {
            provider.setExpireTime(150);
            provider.setInterval(20);
            long put = System.currentTimeMillis();
            Log log = provider.get();

            // The five-second deadline bounds the wait, so a cleaner that never runs fails the
            // assertion below instead of hanging the test.
            long deadline = put + 5000;
            while (provider.contains(log.getLogId()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(5);
            }
            assertFalse(provider.contains(log.getLogId()));
            // The log must survive at least its 150 ms expiry; the 20 ms interval only decides how
            // soon after that the cleaner takes it.
            assertTrue(System.currentTimeMillis() - put >= 150);
        } finally {
            provider.setExpireTime(30000);
            provider.setInterval(30000);
        }
    }

    @Test
    public void expiryAndIntervalRefuseBadValues() {
        try {
            provider.setExpireTime(-1);
            fail("negative expiry accepted");
        } catch (IllegalArgumentException expected) {
            // A refused value leaves the old 30000 in place.
            assertEquals(30000, provider.getExpireTime());
        }
        try {
            provider.setInterval(0);
            fail("zero interval accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals(30000, provider.getInterval());
        }
        // Zero is allowed for expiry, unlike for the interval.
        provider.setExpireTime(0);
        assertEquals(0, provider.getExpireTime());
        provider.setExpireTime(30000);
    }
}
