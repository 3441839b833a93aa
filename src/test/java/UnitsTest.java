/*
 * Reads the High temperature in F from the Berlin forecast, then switches to C. It expects (F −
 * 32) × 5 / 9 with integer division, so 75F gives 215 / 9 = 23C. Switching back to F must restore
 * the original number, all without a new request. Choosing C while C is already set must keep the
 * same ForecastView object.
 */
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Units: Settings, the units list; a change shows the saved forecast in the other unit. */
public class UnitsTest {
    /**
     * The drawn strings are joined with spaces, so a phrase wrapped across rows still matches.
     */
    private static String shown() throws Exception {
        return String.join(" ", Phone.draw());
    }

    private static void chooseUnit(String unit) throws Exception {
        Phone.press("Settings");
        Phone.waitFor("Settings");
        Phone.select("Units");
        Phone.waitFor("Units");
        Phone.select(unit);
        Phone.waitFor("Settings");
        Phone.press("Back");
        Phone.waitFor("MainCanvas");
    }

    @Test
    public void unitChangeConvertsSavedForecast() throws Exception {
        Phone.start();
        Phone.pickLocation("Europe", "Germany", "Berlin");
        Matcher high = Pattern.compile("High (\\d+)F\\.").matcher(shown());
        assertTrue(high.find());
        int fahrenheit = Integer.parseInt(high.group(1));
        int seen = Phone.service.requests.size();

        chooseUnit("C");
        assertTrue(shown().contains("High " + (fahrenheit - 32) * 5 / 9 + "C."));
        ForecastView celsius = Weather.forecastView;
        chooseUnit("C");
        assertSame(celsius, Weather.forecastView);
        chooseUnit("F");
        assertTrue(shown().contains("High " + fahrenheit + "F."));
        // The request count is unchanged, so both conversions worked on the saved forecast.
        assertEquals(seen, Phone.service.requests.size());
    }
}
