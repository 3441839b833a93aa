/*
 * Checks that Exit W+ asks for confirmation first: No returns to the forecast and Yes ends the
 * MIDlet. Between the two it switches the language to German and back to English. The saved
 * location is expected to survive that round trip, and both location and forecast are expected to
 * be empty once the MIDlet has ended.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit: the confirmation; No returns, Yes ends, and clears the location after a language change. */
public class ExitTest {
    /**
     * Opens the language list from a settings screen and picks a name. Titles and labels are
     * passed in because they follow the language chosen the step before.
     */
    private static void chooseLanguage(String settings, String language, String languages, String name)
            throws Exception {
        Phone.waitFor(settings);
        Phone.select(language);
        Phone.waitFor(languages);
        Phone.select(name);
    }

    @Test
    public void exitAsksFirstAndClearsLocationAfterLanguageChange() throws Exception {
        Phone.start();
        Phone.pickLocation("Europe", "Germany", "Berlin");
        Phone.press("Exit W+");
        Phone.waitFor("Weather+");
        assertEquals("Exit the application?", Phone.text());
        Phone.press("No");
        Phone.waitFor("MainCanvas");

        Phone.press("Settings");
        chooseLanguage("Settings", "Language", "Languages", "German");
        // Back to English, named Englisch in the German list.
        chooseLanguage("Einstellungen", "Sprache", "Sprachen", "Englisch");
        Phone.waitFor("Settings");
        Phone.press("Back");
        Phone.waitFor("MainCanvas");
        assertEquals("Europe=Europe#Germany=DE#Berlin=Berlin", Weather.settings.getLocation());
        Phone.press("Exit W+");
        Phone.waitFor("Weather+");
        Phone.press("Yes");
        assertTrue(Phone.ended());
        assertEquals("", Weather.settings.getLocation());
        assertEquals("", Weather.settings.getForecast());
    }
}
