/*
 * Reads the forecast canvas through Phone.draw. Its second drawn string is the weekday, and its
 * rows from the third on are the wrapped text. Weekdays are checked against the saved forecast,
 * split into days on '$', with the weekday before a day's first '#' and its text after the last.
 * The test moves between days with number keys, arrows and the Next and Prev commands, scrolls one
 * day to its end, then feeds a long word to see it broken across rows.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Read the forecast: days by keys and commands, pages of rows, long words. */
public class ForecastTest {
    private static String[] days() {
        return Weather.settings.getForecast().split("\\$");
    }

    private static String weekday(int day) {
        String text = days()[day];
        return text.substring(0, text.indexOf('#'));
    }

    private static String letters(String s) {
        return s.replaceAll("[ .,]", "");
    }

    @Test
    public void readDaysAndEveryRowOnce() throws Exception {
        Phone.start();
        MainCanvas canvas = Phone.pickLocation("Europe", "Germany", "Berlin");
        assertEquals(weekday(0), Phone.draw().get(1));
        // Key 3 is expected to show the day at index 2, and 5 the last of the five. From there
        // Right wraps to the first day and Left wraps back.
        Phone.key('3');
        assertEquals(weekday(2), Phone.draw().get(1));
        Phone.key('5');
        Phone.key(canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(weekday(0), Phone.draw().get(1));
        Phone.key(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(weekday(4), Phone.draw().get(1));
        Phone.press("Next");
        assertEquals(weekday(0), Phone.draw().get(1));
        Phone.press("Prev");
        assertEquals(weekday(4), Phone.draw().get(1));

        // Only the test paints from here on, so each Down scrolls once.
        Weather.getDisplay().setCurrent(new Form(""));
        // Key 1 returns to the first day. Every later draw sends Down, and the loop stops when a
        // page repeats, the sign that scrolling reached the end.
        List<String> page = Phone.draw('1');
        String shown = "";
        int pages = 0;
        for (List<String> last = null; !page.equals(last); page = Phone.draw(canvas.getKeyCode(Canvas.DOWN))) {
            shown += String.join("", page.subList(2, page.size()));
            last = page;
            pages++;
        }
        // More than two pages, so this text really needs scrolling.
        assertTrue(pages > 2);
        String text = days()[0].substring(days()[0].lastIndexOf('#') + 1);
        // Spaces, dots and commas are dropped before comparing, since wrapping may break or trim
        // at them. Every other letter must show exactly once across all pages.
        assertEquals(letters(text), letters(shown));

        String word = "Supercalifragilisticexpialidocious";
        Phone.reply = "Forecast:Update=60000#Forecast=";
        for (int i = 0; i < 5; i++) {
            Phone.reply += "Day" + i + "#0#" + word + word + ". High 75F. Low 50F. Calm.$";
        }
        Weather.getDisplay().setCurrent(canvas);
        Phone.waitFor("MainCanvas");
        Phone.press("Update");
        // Polls up to 10 s (200 × 50 ms) until the saved forecast holds the new days.
        for (int i = 0; i < 200 && !weekday(0).equals("Day0"); i++) {
            Thread.sleep(50);
        }
        List<String> rows = Phone.draw();
        // The doubled word and its dot are expected to fill exactly rows 2, 3 and 4 of the
        // drawing.
        assertEquals(word + word + ".", rows.get(2) + rows.get(3) + rows.get(4));
    }
}
