/*
 * Launches without Phone.start so the splash can be watched. Left alone, the splash must last over
 * 2 s before the English continent list appears with only Choose. In a second launch, a key must
 * end it within 1 s.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Start: the splash, then the location list on a first start. */
public class StartTest {
    @Test
    public void splashLeadsToContinentListAfterDelayOrKey() throws Exception {
        Phone.startService();
        Phone.launch("--usesystemclassloader", "--rms", "memory");
        assertTrue(Phone.waitFor("SplashCanvas") instanceof SplashCanvas);
        long shown = System.currentTimeMillis();
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Phone.waitFor("LocationList");
        // Timed from when the test first saw the splash, so this is a lower bound on how long it
        // stayed.
        assertTrue(System.currentTimeMillis() - shown > 2000);
        assertEquals(Arrays.asList("Africa", "Asia", "Australia and Oceania", "Europe", "North America",
                "South America"), Phone.strings(list));
        assertEquals(Arrays.asList("Choose"), Phone.commands());

        // A new in-memory store, so this is again a first start.
        Phone.launch("--usesystemclassloader", "--rms", "memory");
        assertTrue(Phone.waitFor("SplashCanvas") instanceof SplashCanvas);
        shown = System.currentTimeMillis();
        Phone.key('5');
        Phone.waitFor("LocationList");
        assertTrue(System.currentTimeMillis() - shown < 1000);
    }
}
