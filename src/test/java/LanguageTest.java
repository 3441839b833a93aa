/*
 * Switches to German from the forecast and checks the relabelled commands. Leaving Settings should
 * bring a notice, then the location list afresh in German, with the saved location and forecast
 * emptied. Picking again must send Locale=de. Choosing Deutsch, the language already in use, must
 * then keep the new location.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Language: the bundle is reloaded, the canvas relabelled, and a real change asks for a new location. */
public class LanguageTest {
    @Test
    public void germanRelabelsAndAsksForNewLocation() throws Exception {
        Phone.start();
        MainCanvas canvas = Phone.pickLocation("Europe", "Germany", "Berlin");
        Phone.press("Settings");
        Phone.waitFor("Settings");
        Phone.select("Language");
        Phone.waitFor("Languages");
        Phone.select("German");
        Phone.waitFor("Einstellungen");
        // The canvas is read directly because the current screen is still the German Settings
        // list.
        assertEquals(Arrays.asList("Weiter", "Aktualisieren", "Vorige", "Einstellungen", "Über", "Beenden W+"),
                Phone.commands(canvas));

        Phone.press("Zurück");
        Phone.waitFor("Hinweis");
        assertEquals("Die Sprache wurde geändert. Bitte wählen Sie Ihren Ort neu.", Phone.text());
        Phone.press("OK");
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Phone.waitFor("LocationList");
        assertEquals("Ort", list.getTitle());
        assertEquals(Arrays.asList("Afrika", "Asien", "Australien und Ozeanien", "Europa", "Nordamerika",
                "Südamerika"), Phone.strings(list));
        assertEquals("", Weather.settings.getLocation());
        assertEquals("", Weather.settings.getForecast());

        // The continent is picked by its German label, yet the request and the saved location
        // still carry the key Europe.
        Phone.pickLocation("Europa", "Germany", "Berlin");
        assertEquals("GetForecast:Continent=Europe,Country=DE,City=Berlin,Locale=de",
                Phone.service.requests.get(Phone.service.requests.size() - 1));
        Phone.press("Einstellungen");
        Phone.waitFor("Einstellungen");
        Phone.select("Sprache");
        Phone.waitFor("Sprachen");
        // Picking the language already set is expected not to count as a change, so no notice
        // comes and the location stays.
        Phone.select("Deutsch");
        Phone.waitFor("Einstellungen");
        Phone.press("Zurück");
        Phone.waitFor("MainCanvas");
        assertEquals("Europa=Europe#Germany=DE#Berlin=Berlin", Weather.settings.getLocation());
    }
}
