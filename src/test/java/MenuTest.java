/*
 * Runs both tests in one MIDlet started at the Berlin forecast, so each test must end back at the
 * MainCanvas for the other. One test opens Location from Settings and expects Back to return the
 * very same Settings screen. The other expects About to show the MIDlet-Version from the JAD that
 * Phone launched with.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings, Location and About, each from the forecast and back to it. */
public class MenuTest {
    @BeforeClass
    public static void startAtForecast() throws Exception {
        Phone.start();
        Phone.pickLocation("Europe", "Germany", "Berlin");
    }

    @Test
    public void settingsLocationBackReturnsToSettings() throws Exception {
        Phone.press("Settings");
        Displayable settings = Phone.waitFor("Settings");
        Phone.select("Location");
        Phone.waitFor("LocationList");
        assertTrue(Phone.commands().contains("Back"));
        Phone.press("Back");
        // assertSame: the Settings screen is reused, not rebuilt.
        assertSame(settings, Phone.waitFor("Settings"));
        Phone.press("Back");
        Phone.waitFor("MainCanvas");
    }

    @Test
    public void aboutShowsSuiteVersion() throws Exception {
        // Reads the version from the launched JAD, so it needn't be written into the test.
        Matcher version = Pattern.compile("MIDlet-Version: (.*)").matcher(new String(Files.readAllBytes(Paths.get(Phone.jad)), "UTF-8"));
        assertTrue(version.find());
        Phone.press("About");
        Phone.waitFor("About");
        // The trailing space stops a longer version with the same start from passing.
        assertTrue(Phone.text(), Phone.text().contains("Version " + version.group(1).trim() + " "));
        Phone.press("Back");
        Phone.waitFor("MainCanvas");
    }
}
