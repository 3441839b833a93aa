/*
 * Checks what persists across launches in a record store kept on disk. A first start under a de-DE
 * locale shows the German location list. After Berlin is picked and the MIDlet exits, a restart in
 * a fresh class loader goes straight to the forecast without a request. After the update time is
 * set to 1, the next restart must ask the service once for Berlin.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Restart: language, location, forecast and update time survive in the record store. */
public class RestartTest {
    /** Starts the MIDlet in a class loader of its own, as the phone does, so that it starts afresh. */
    private static Displayable restart(String screen) throws Exception {
        // Without --usesystemclassloader the MIDlet's classes load apart from the test's, so their
        // static state starts empty.
        Phone.launch("--rms", "file");
        Phone.skipSplash();
        return Phone.waitFor(screen);
    }

    private static void exit() throws Exception {
        Phone.press("Beenden W+");
        Phone.waitFor("Weather+");
        Phone.press("Ja");
        assertTrue(Phone.ended());
    }

    @Test
    public void restartShowsSavedForecastUntilStale() throws Exception {
        // A new user.home gives the file record store an empty place to start.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        System.setProperty("microedition.locale", "de-DE");
        Phone.startService();
        Phone.launch("--usesystemclassloader", "--rms", "file");
        Phone.skipSplash();
        assertEquals("Ort", Phone.waitFor("LocationList").getTitle());
        assertEquals("German", Weather.settings.getLanguage());
        Phone.pickLocation("Europa", "Germany", "Berlin");
        exit();

        List<String> requests = Phone.service.requests;
        int seen = requests.size();
        Displayable canvas = restart("MainCanvas");
        // The canvas belongs to another loader's MainCanvas class, so the restart really reloaded.
        // Weather.cityKey is therefore read through that loader by reflection.
        assertNotSame(MainCanvas.class, canvas.getClass());
        assertEquals("Berlin", canvas.getClass().getClassLoader().loadClass("Weather").getField("cityKey").get(null));
        assertTrue(Phone.commands().contains("Aktualisieren"));
        // No new request: the saved forecast is shown as it is.
        assertEquals(seen, requests.size());
        exit();

        // An update time of 1 is expected to make the next start fetch again.
        Weather.settings.setUpdateTime(1);
        restart("MainCanvas");
        assertEquals(seen + 1, requests.size());
        assertEquals("GetForecast:Continent=Europe,Country=DE,City=Berlin,Locale=de", requests.get(seen));
    }
}
