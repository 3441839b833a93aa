/*
 * Walks to a US city whose list is split into pages. The first page has 50 entries and only Next,
 * the second has the last 5 and only Prev, and Prev rebuilds the first page unchanged. Picking
 * Washington on page two must send one GetForecast request and save the location as label=key
 * pairs joined by '#'. It must also save the reply's forecast part, which shows in Celsius once
 * the units change.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Pick a location: continent, country, a city on the second page of the long country, forecast. */
public class LocationTest {
    @Test
    public void pickCityOfLongCountrySavesLocationAndBothForecasts() throws Exception {
        Phone.start();
        Phone.waitFor("LocationList");
        Phone.select("North America");
        Phone.waitFor("North America");
        Phone.select("United States");
        List first = (List) Phone.waitFor("United States");
        assertEquals(50, first.size());
        assertTrue(Phone.commands().contains("Next"));
        assertFalse(Phone.commands().contains("Prev"));
        Phone.press("Next");
        // Each page is a new List, told apart by object rather than title, so waitForNew waits for
        // the screen to be replaced.
        List second = (List) Phone.waitForNew(first);
        assertEquals("St. Louis", second.getString(0));
        assertEquals(5, second.size());
        assertTrue(Phone.commands().contains("Prev"));
        assertFalse(Phone.commands().contains("Next"));
        Phone.press("Prev");
        List again = (List) Phone.waitForNew(second);
        assertEquals(Phone.strings(first), Phone.strings(again));

        Phone.press("Next");
        Phone.waitForNew(again);
        Phone.select("Washington");
        Phone.waitFor("MainCanvas");
        String request = "GetForecast:Continent=North America,Country=US,City=Washington,Locale=en";
        assertEquals(request, Phone.service.requests.get(Phone.service.requests.size() - 1));
        assertEquals("North America=North America#United States=US#Washington=Washington",
                Weather.settings.getLocation());
        // The reply is asked for again. Its text after #Forecast= (10 characters) is what the
        // MIDlet should have saved.
        String reply = Phone.service.answer(request);
        String fahrenheit = reply.substring(reply.indexOf("#Forecast=") + 10);
        assertEquals(fahrenheit, Weather.settings.getForecast());
        // Gradus 1 is expected to give Celsius: the check needs C highs and lows and no 0F. left.
        Weather.settings.setGradus(1);
        String celsius = Weather.settings.getForecast();
        assertTrue(celsius, celsius.matches(".*High -?\\d+C\\. Low -?\\d+C\\..*") && !celsius.contains("0F."));
        // The first drawn string is the city.
        assertEquals("Washington", Phone.draw().get(0));
    }
}
