/*
 * Checks that each generated id is the host prefix, a dash, then a hex number that grows with
 * every call and carries the two constructor values in fixed bit fields, and that values too wide
 * for those fields are refused.
 */
package com.baidu.iot.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SnowFlakeForJPaaSTest {

    @Test
    public void idsCarryTheHostPrefixAndGrow() {
        SnowFlakeForJPaaS snowFlake = new SnowFlakeForJPaaS(7, 63);
        long last = -1;
        // More than the 8192 ids one millisecond holds, so the generator waits for the next.
        for (int i = 0; i < 10000; i++) {
            String id = snowFlake.nextId();
            // HOSTNAME is set in this module's pom: the part after its last dash leads each id.
            assertTrue(id, id.startsWith("6f24a701-"));
            long value = Long.parseLong(id.substring("6f24a701-".length()), 16);
            assertTrue(value > last);
            // Bits 19 to 21 hold the first constructor value and bits 13 to 18 the second.
            assertEquals(7, (value >> 19) & 7);
            assertEquals(63, (value >> 13) & 63);
            last = value;
        }
    }

    @Test
    public void outOfRangeIdsAreRefused() {
        // Each pair breaks one range: 8 needs a fourth bit, 64 a seventh, and negatives fit
        // neither.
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
