package com.baidu.iot.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SnowFlakeForJPaaSTest {

    @Test
    public void idsCarryTheHostPrefixAndGrowWithoutRepeats() {
        SnowFlakeForJPaaS snowFlake = new SnowFlakeForJPaaS(7, 63);
        String host = System.getenv("HOSTNAME");
        Set<String> prefixes = new HashSet<>();
        Set<Long> seen = new HashSet<>();
        long last = -1;
        // More than the 8192 ids one millisecond holds, so the generator waits for the next.
        for (int i = 0; i < 10000; i++) {
            String id = snowFlake.nextId();
            int dash = id.lastIndexOf('-');
            prefixes.add(id.substring(0, dash));
            long value = Long.parseLong(id.substring(dash + 1), 16);
            assertTrue(seen.add(value));
            assertTrue(value > last);
            assertEquals(7, (value >> 19) & 7);
            assertEquals(63, (value >> 13) & 63);
            last = value;
        }
        if (host == null || host.isEmpty()) {
            assertEquals(10000, prefixes.size());
            assertTrue(prefixes.iterator().next().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        } else {
            assertEquals(1, prefixes.size());
            assertEquals(host.substring(host.lastIndexOf('-') + 1), prefixes.iterator().next());
        }
    }

    @Test
    public void outOfRangeIdsAreRefused() {
        long[][] bad = {{8, 0}, {-1, 0}, {0, 64}, {0, -1}};
        for (long[] ids : bad) {
            try {
                new SnowFlakeForJPaaS(ids[0], ids[1]);
                fail("accepted " + ids[0] + "," + ids[1]);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
