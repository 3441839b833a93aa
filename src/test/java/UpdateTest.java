/*
 * Presses Update at the Berlin forecast. It expects exactly one more GetForecast request for the
 * saved location, with Locale=en, and a later update time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Update: the Update command asks the service again for the saved location. */
public class UpdateTest {
    @Test
    public void updateRequestsSavedLocationAgain() throws Exception {
        Phone.start();
        Phone.pickLocation("Europe", "Germany", "Berlin");
        int seen = Phone.service.requests.size();
        long staleAt = Weather.settings.getUpdateTime();
        // The pause lets the clock move on, so a new update time can differ from the old one.
        Thread.sleep(20);
        Phone.press("Update");
        // Polls up to 10 s for the update time to change, the sign that the reply was handled.
        for (int i = 0; i < 200 && Weather.settings.getUpdateTime() == staleAt; i++) {
            Thread.sleep(50);
        }
        assertEquals(seen + 1, Phone.service.requests.size());
        assertEquals("GetForecast:Continent=Europe,Country=DE,City=Berlin,Locale=en",
                Phone.service.requests.get(seen));
        assertTrue(Weather.settings.getUpdateTime() > staleAt);
        Phone.waitFor("MainCanvas");
    }
}
