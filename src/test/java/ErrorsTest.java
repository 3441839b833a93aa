/*
 * Drives the MIDlet into each error path and checks the text and commands of the Error form. At
 * the first start, before any location is picked, a failing reply leaves only Exit, and Exit ends
 * the MIDlet. After a location is picked, the same form also offers OK, which returns to the
 * MainCanvas.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Errors: the service's Error text, no connection, a malformed reply; OK back, Exit ends. */
public class ErrorsTest {
    @Test
    public void errorsShowOnErrorFormWithOkOnlyWhenForecastSaved() throws Exception {
        Phone.start();
        Phone.waitFor("LocationList");
        Phone.reply = "Error: service busy";
        Phone.select("Europe");
        Phone.waitFor("Error");
        assertEquals("Error: service busy", Phone.text());
        assertEquals(Arrays.asList("Exit"), Phone.commands());
        Phone.press("Exit");
        assertTrue(Phone.ended());

        // Phone.reply is static, so it outlives the first MIDlet; clearing it lets the service
        // answer from its data again.
        Phone.reply = null;
        Phone.startMIDlet();
        Phone.pickLocation("Europe", "Germany", "Berlin");
        // Puts in a city the service's data doesn't hold, so the next Update gets its unknown-city
        // error.
        Weather.getInstance().parseSelection("Europe=Europe#Germany=DE#Atlantis=Atlantis");
        Phone.press("Update");
        Phone.waitFor("Error");
        assertEquals("Error: unknown city Atlantis", Phone.text());
        assertEquals(Arrays.asList("OK", "Exit"), Phone.commands());
        Phone.press("OK");
        Phone.waitFor("MainCanvas");

        // A reply the MIDlet can't parse gives the MIDlet's own message, not the reply's text.
        Phone.reply = "Weather:sunny";
        Phone.press("Update");
        Phone.waitFor("Error");
        assertEquals("Can't parse some command: wrong data!", Phone.text());
        Phone.press("OK");
        Phone.waitFor("MainCanvas");

        // With the server stopped the request can't connect, which the MIDlet reports in words of
        // its own.
        Phone.service.stop();
        Phone.press("Update");
        Phone.waitFor("Error");
        assertEquals("No connection to the weather service.", Phone.text());
    }
}
