import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the phone and its user. Starts the stand-in weather service on a free loopback port
 * and the MIDlet headless in MicroEmulator from the suite's JAD pointed at it, then presses keys and
 * commands and reads the screens.
 */
public class Phone {
    /** When set, the service answers this instead of doing its work. */
    static volatile String reply = null;
    /**
     * One service for the whole JVM, shared by every test class. Requests add up, so tests compare
     * counts with a size they took beforehand.
     */
    static final WeatherService service = newService();
    static String jad;

    private static WeatherService newService() {
        try {
            return new WeatherService("stubs/weather-data.txt") {
                protected String answer(String request) {
                    return reply != null ? reply : super.answer(request);
                }
            };
        } catch (Exception e) {
            // A checked exception cannot leave a static initializer, so it is wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the service and the MIDlet on the test's class path with a record store in memory;
     * a key ends the splash. */
    static void start() throws Exception {
        startService();
        startMIDlet();
    }

    /** Starts the MIDlet (again), with a new record store in memory. */
    static void startMIDlet() throws Exception {
        // With the system class loader, the MIDlet's classes are the test's own, so the test can
        // read Weather's statics directly.
        launch("--usesystemclassloader", "--rms", "memory");
        skipSplash();
    }

    static void skipSplash() throws InterruptedException {
        waitFor("SplashCanvas");
        key('0');
    }

    static void startService() throws Exception {
        // Port 0 makes the server pick a free port.
        int port = service.start(0);
        String text = new String(Files.readAllBytes(Paths.get("target/Weather.jad")), StandardCharsets.UTF_8);
        File file = File.createTempFile("Weather", ".jad");
        file.deleteOnExit();
        // Points the copied JAD at the local port. ".*" stops at the end of the line.
        Files.write(file.toPath(), text.replaceAll("Weather-Service-URL: .*",
                "Weather-Service-URL: http://127.0.0.1:" + port + "/weather/weather").getBytes(StandardCharsets.UTF_8));
        jad = file.getPath();
    }

    static void launch(String... options) {
        List<String> args = new ArrayList<String>(java.util.Arrays.asList(options));
        args.add("--propertiesjad");
        args.add(jad);
        // The options go first, then the JAD and the MIDlet class name.
        args.add("Weather");
        Headless.main(args.toArray(new String[0]));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 10 s for a screen whose class name or title is the given one. */
    static Displayable waitFor(String nameOrTitle) throws InterruptedException {
        // 200 tries of 50 ms each make the 10 s. A match on the class name uses the name without a
        // package.
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && (nameOrTitle.equals(d.getClass().getName()) || nameOrTitle.equals(d.getTitle()))) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen " + nameOrTitle + ", but " + current() + " " + current().getTitle());
    }

    /** Goes from the continent list to the forecast of a city. */
    static MainCanvas pickLocation(String continent, String country, String city) throws Exception {
        waitFor("LocationList");
        select(continent);
        waitFor(continent);
        select(country);
        waitFor(country);
        javax.microedition.lcdui.List cities = (javax.microedition.lcdui.List) current();
        // Pages through the cities with Next until the city shows.
        while (index(cities, city) < 0) {
            press("Next");
            cities = (javax.microedition.lcdui.List) waitForNew(cities);
        }
        select(city);
        return (MainCanvas) waitFor("MainCanvas");
    }

    /** Waits up to 5 s for the MIDlet to end. */
    static boolean ended() throws InterruptedException {
        for (int i = 0; i < 100 && running(); i++) {
            Thread.sleep(50);
        }
        return !running();
    }

    private static boolean running() {
        // Running means the current MIDlet is the Weather class.
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Weather");
    }

    static Displayable waitForNew(Displayable old) throws InterruptedException {
        // After 10 s it returns the same screen. Callers must check whether the screen changed.
        for (int i = 0; i < 200 && current() == old; i++) {
            Thread.sleep(50);
        }
        return current();
    }

    /** The select key on an item of the current list. */
    static void select(String item) {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        int i = index(list, item);
        if (i < 0) {
            throw new AssertionError("no " + item + " in " + strings(list));
        }
        // Selecting the item and then sending SELECT_COMMAND does what the select key does on a
        // list.
        list.setSelectedIndex(i, true);
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    static int index(javax.microedition.lcdui.List list, String item) {
        return strings(list).indexOf(item);
    }

    static List<String> strings(javax.microedition.lcdui.List list) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.getString(i));
        }
        return result;
    }

    /** The labels of the current screen's commands. */
    static List<String> commands() throws Exception {
        return commands(current());
    }

    static List<String> commands(Displayable d) throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commandObjects(d)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    private static Vector commandObjects(Displayable d) throws Exception {
        // getCommands is reached by reflection, with access checks turned off.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** A soft key: the command of the current screen with this label. */
    static void press(String label) throws Exception {
        Displayable d = current();
        for (Object c : commandObjects(d)) {
            if (label.equals(((Command) c).getLabel())) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " in " + commands());
    }

    static void key(int keyCode) {
        // Both events are sent, as a real key press would send them.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** The text of the current form. */
    static String text() {
        Form form = (Form) current();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Fails with ClassCastException on a form item that is not a StringItem.
            s.append(((StringItem) form.get(i)).getText());
        }
        return s.toString();
    }

    /**
     * What the forecast canvas draws, painted in the event thread once pending events are done. The
     * keys go to the canvas first: for a canvas the test has taken off the screen, so that only the
     * test paints it.
     */
    static List<String> draw(final int... keys) throws InterruptedException {
        final List<String> drawn = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // Painting runs in the event thread, after the MIDlet's pending events, so it does not
        // race them.
        Weather.getDisplay().callSerially(new Runnable() {
            public void run() {
                for (int k : keys) {
                    MainCanvas.getInstance().keyPressed(k);
                }
                // Records only the strings, in the order drawn. Every other drawing call is
                // ignored.
                MainCanvas.getInstance().paint(new Graphics() {
                    public void drawString(String s, int x, int y, int anchor) {
                        drawn.add(s);
                    }

                    public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int anchor) {
                    }

                    public void fillRect(int x, int y, int width, int height) {
                    }

                    public void setClip(int x, int y, int width, int height) {
                    }

                    public void setColor(int rgb) {
                    }

                    public void setFont(javax.microedition.lcdui.Font font) {
                    }
                });
                done.countDown();
            }
        });
        // On a timeout, whatever was drawn so far is returned, which may be nothing.
        done.await(10, TimeUnit.SECONDS);
        return drawn;
    }
}
