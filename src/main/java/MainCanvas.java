/*
 * Main forecast screen, kept as a single instance. It draws the city key as a header and then asks
 * Weather.forecastView to draw the current view, day or scroll step. Keys and commands change a
 * small state (one of four view flags plus dayIndex) and request a repaint; paint reads that
 * state. The same object also listens to the About and exit-confirmation forms it creates, so
 * their Back, No and Yes commands come back through commandAction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class MainCanvas extends Canvas implements CommandListener {

    /**
     * Set in the constructor, which runs both from getInstance and from any direct new
     * MainCanvas(); the most recently built canvas becomes the instance.
     */
    private static MainCanvas instance = null;

    private Command nextCommand = null;
    private Command prevCommand = null;
    private Command updateCommand = null;
    private Command settingsCommand = null;
    private Command aboutCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;
    private Command yesCommand = null;
    private Command noCommand = null;


    //font for header
    private static final Font font = Font.getFont(Font.FACE_SYSTEM,
                                                  Font.STYLE_BOLD,
                                                  Font.SIZE_MEDIUM);
    //public width and height of MIDP2.0 device
    public static int screenWidth = 0;
    /**
     * Captured from the first canvas at construction; paint fills and centres its contents against
     * these values.
     */
    public static int screenHeight = 0;
    //current screen and language
    private boolean showNow = true;
    /**
     * These flags and showNow choose what paint draws. Every handler clears the others and sets
     * exactly one of them, and the canvas starts with showNow.
     */
    private boolean showDay = false;
    private boolean scrollDown = false;
    private boolean scrollUp = false;
    /**
     * Kept in 0..4: digit keys map to 0..4 and cycleDay wraps values outside that range.
     */
    private int dayIndex = 0;
    /**
     * Holds the language at the time Settings was opened; SettingsMenu compares it with the saved
     * language to detect a real change.
     */
    public String language = "";

    /**
     * Constructor - initializes variables, commands.
     */
    public MainCanvas() {
        // Assigned before createCommands, because that method registers instance as the command
        // listener.
        instance = this;
        MainCanvas.screenWidth = super.getWidth();
        MainCanvas.screenHeight = super.getHeight();
        createCommands();
    }

    /**
     * MIDP2.0 paint method.
     * @param g
     */
    protected void paint(Graphics g) {
        // The whole screen is cleared to white on every paint before the header and forecast are
        // drawn.
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(0x00000000);
        //draw header
        g.setFont(font);
        // Example: a 176-pixel-wide screen with an 11-pixel 'W' gives 16 letters, so a
        // 20-character key is drawn as its first 15 characters plus ".".
        int maxLetters = MainCanvas.screenWidth / font.charWidth('W');
        String header = Weather.cityKey;
        // Longer city keys are cut to maxLetters - 1 characters plus a dot, keeping the result at
        // maxLetters characters.
        if (header.length() > maxLetters) {
            header = header.substring(0, maxLetters - 1) + ".";
        }
        g.drawString(header, MainCanvas.screenWidth / 2, 2, Graphics.TOP |
                     Graphics.HCENTER);
        //paint
        if (null == Weather.forecastView) {
            Weather.forecastView = new ForecastView("");
        }
        if (this.showNow) {
            Weather.forecastView.paint(g);
        } else if (this.showDay) {
            Weather.forecastView.showDay(this.dayIndex, g);
        } else if (this.scrollDown) {
            Weather.forecastView.scrollDown(g);
        } else if (this.scrollUp) {
            Weather.forecastView.scrollUp(g);
        }
    }

    /**
     * Handles key pressed events - choose a day, scroll its rows.
     * @param keyCode
     */
    public void keyPressed(int keyCode) {
        // Digit keys 1 to 5 jump straight to that day and bypass the game-action mapping below.
        if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 ||
            keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 ||
            keyCode == Canvas.KEY_NUM5) {
            // Key codes are the digits' character codes, so KEY_NUM1 gives 0 and KEY_NUM5 gives 4.
            this.dayIndex = keyCode % Canvas.KEY_NUM1;
            this.showNow = false;
            this.scrollDown = false;
            this.scrollUp = false;
            this.showDay = true;
            this.repaint();
            return;
        } else if (keyCode == Canvas.KEY_NUM8) {
            return;
        }
        switch (this.getGameAction(keyCode)) {
        case Canvas.RIGHT:
            this.dayIndex++;
            this.cycleDay();
            break;
        case Canvas.UP:
            this.showNow = false;
            this.showDay = false;
            this.scrollDown = false;
            this.scrollUp = true;
            this.repaint();
            break;
        case Canvas.DOWN:
            this.showNow = false;
            this.showDay = false;
            this.scrollUp = false;
            this.scrollDown = true;
            this.repaint();
            break;
        case Canvas.LEFT:
            this.dayIndex--;
            this.cycleDay();
            break;
        }
    }

    /**
     * Wraps around: 4 moving right becomes 5, which resets to 0, and 0 moving left becomes -1,
     * which resets to 4. serviceRepaints makes the new day appear before the method returns.
     */
    private void cycleDay() {
        if (this.dayIndex > 4) {
            this.dayIndex = 0;
        } else if (this.dayIndex < 0) {
            this.dayIndex = 4;
        }
        this.showNow = false;
        this.scrollDown = false;
        this.scrollUp = false;
        this.showDay = true;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Creates commands.
     */
    public void createCommands() {
        // Old commands are removed first, so a call after a language change replaces the labels
        // instead of adding a second set. Back, Yes and No belong to other forms and are not
        // touched here.
        if (null != this.nextCommand)
            this.removeCommand(nextCommand);
        if (null != this.prevCommand)
            this.removeCommand(prevCommand);
        if (null != this.updateCommand)
            this.removeCommand(updateCommand);
        if (null != this.settingsCommand)
            this.removeCommand(settingsCommand);
        if (null != this.aboutCommand)
            this.removeCommand(aboutCommand);
        if (null != this.exitCommand)
            this.removeCommand(exitCommand);
        // Update has priority 1 of type STOP, while Next and Prev are SCREEN commands with
        // priorities 1 and 2.
        this.updateCommand = new Command(Weather.bundle.get("update"),
                                         Command.STOP, 1);
        this.nextCommand = new Command(Weather.bundle.get("next"),
                                       Command.SCREEN, 1);
        this.prevCommand = new Command(Weather.bundle.get("prev"),
                                       Command.SCREEN, 2);
        this.settingsCommand = new Command(Weather.bundle.get("settings"),
                                           Command.SCREEN, 20);
        this.aboutCommand = new Command(Weather.bundle.get("about"),
                                        Command.SCREEN, 30);
        this.exitCommand = new Command(Weather.bundle.get("exit") +
                                       " W+", Command.SCREEN, 50);
        this.addCommand(nextCommand);
        this.addCommand(prevCommand);
        this.addCommand(updateCommand);
        this.addCommand(settingsCommand);
        this.addCommand(aboutCommand);
        this.addCommand(exitCommand);
        // Uses the static instance, which equals this once the constructor has run.
        this.setCommandListener(instance);
    }

    /**
     * Handles command events.
     * @param c
     * @param d
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.nextCommand) {
            this.dayIndex++;
            this.cycleDay();
        } else if (c == this.prevCommand) {
            this.dayIndex--;
            this.cycleDay();
        } else if (c == this.updateCommand) {
            // Example: continent Europe, country France and city Paris gives
            // "Continent=Europe,Country=France,City=Paris", and ForecastLoader adds the command
            // prefix and the locale.
            String params = "Continent=" +
                            Weather.continentName +
                            ",Country=" +
                            Weather.countryName +
                            ",City=" + Weather.cityName;
            Weather.getInstance().getForecastLoader().request(ForecastLoader.
                    GET_FORECAST,
                    params);
        } else if (c == this.settingsCommand) {
            // The language is recorded before the menu opens, so SettingsMenu's Back can tell
            // whether it changed.
            this.language = Weather.settings.getLanguage();
            Weather.getDisplay().setCurrent(new SettingsMenu());
        } else if (c == this.aboutCommand) {
            String info = "Weather+ \n\n" +
                          Weather.bundle.get("version") +
                          " " +
                          Weather.getInstance().
                          getAppProperty("MIDlet-Version") +
                          " " +
                          "\n\u00A9 2004-2006 " +
                          "\nAcme Software " +
                          "\n\nwww.acme-software.example ";
            Item[] items = {new StringItem(null, info)};
            Form about = new Form(Weather.bundle.get("about"), items);
            // A new Back command is created each time About opens; commandAction compares against
            // the one most recently created.
            this.backCommand = new Command(Weather.bundle.get("back"),
                                           Command.BACK, 10);
            about.addCommand(this.backCommand);
            about.setCommandListener(instance);
            Weather.getDisplay().setCurrent(about);
        } else if (c == this.exitCommand) {
            Item[] items = {new StringItem(null, Weather.bundle.get("exitApp"))};
            Form exit = new Form("Weather+", items);
            // Yes and No are rebuilt for every confirmation so their labels follow the current
            // bundle.
            this.yesCommand = new Command(Weather.bundle.get("yes"), Command.OK, 1);
            this.noCommand = new Command(Weather.bundle.get("no"), Command.BACK, 10);
            exit.addCommand(this.yesCommand);
            exit.addCommand(this.noCommand);
            exit.setCommandListener(instance);
            Weather.getDisplay().setCurrent(exit);
        } else if (c == this.yesCommand) {
            Weather.getInstance().exitApp();
        } else if (c == this.backCommand || c == this.noCommand) {
            Weather.getDisplay().setCurrent(instance);
        }
    }

    /**
     * Reset to forecast screen.
     */
    public void resetToMain() {
        // Returns to the current-conditions view with day 0, redraws at once and brings the canvas
        // to the front.
        this.scrollDown = false;
        this.scrollUp = false;
        this.showDay = false;
        this.showNow = true;
        this.dayIndex = 0;
        this.repaint();
        this.serviceRepaints();
        Weather.getDisplay().setCurrent(instance);
    }

    /**
     * Creates the canvas on first use; the constructor assigns instance, so the new object is not
     * stored here.
     */
    public static MainCanvas getInstance() {
        if (null == instance)
            new MainCanvas();
        return instance;
    }

}
