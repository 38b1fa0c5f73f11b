/*
 * Calls MemoryChecker.freeMemory twice, then checks its log output: an OnlineChecker line
 * reporting used memory after freeing, and one low_memory metric per call whose number grows by
 * one from the first call to the second.
 */
package ag.system;

import ag.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class MemoryCheckerTest extends Host {

    @Test
    public void freeMemory() {
        MemoryChecker.freeMemory();
        MemoryChecker.freeMemory();
        assertTrue(ShadowLog.getLogsForTag("OnlineChecker").stream().anyMatch(l -> l.msg.matches("usedMemory\\(stop freeMemory\\):\\d+")));
        // substring(17) skips the 17 characters of "event low_memory " and parses the rest as a
        // long.
        List<Long> sent = ShadowLog.getLogsForTag("Metrics").stream().filter(l -> l.msg.startsWith("event low_memory "))
                .map(l -> Long.parseLong(l.msg.substring(17))).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals(sent.get(0) + 1, (long) sent.get(1));
    }
}
