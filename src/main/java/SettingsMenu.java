/*
 * Settings menu with three entries: location, language and temperature unit. One listener handles
 * this list, the unit sub-list it builds and the info form, telling them apart by the Displayable
 * passed in. A language change made in LanguageList is carried here through the static
 * languageChanged flag. Before the user can return to the main screen, that flag leads to clearing
 * the stored location and forecasts.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public class SettingsMenu extends List implements CommandListener {

    /**
     * The newest menu becomes instance, and the sub-list and the info form send their commands to
     * it.
     */
    private static SettingsMenu instance = null;

    private Command chooseCommand = new Command(Weather.bundle.get("choose"),
                                                Command.OK, 10);
    private Command backCommand = new Command(Weather.bundle.get("back"),
                                              Command.BACK, 20);
    private Command okCommand = new Command(Weather.bundle.get("ok"),
                                            Command.OK, 1);

    /**
     * These positions must follow the order of menuItems.
     */
    private final int locationIndex = 0;
    private final int languageIndex = 1;
    private final int gradusIndex = 2;

    /**
     * Set by LanguageList and cleared here once a location reset has been started or the user has
     * been told to pick a new location.
     */
    public static boolean languageChanged = false;

    private final String[] menuItems = {Weather.bundle.get("location"),
            Weather.bundle.get("language"),
            Weather.bundle.get("gradus")
    };
    /**
     * Index 0 is Fahrenheit and 1 is Celsius, matching the gradus numbers SettingsStore uses to
     * choose a forecast record.
     */
    private final String[] gradusNames = {"F", "C"};
    private List gradusList = null;

    public SettingsMenu() {
        super(Weather.bundle.get("settings"), List.IMPLICIT);
        instance = this;
        for (int i = 0; i < menuItems.length; i++) {
            this.append(menuItems[i], null);
        }
        this.addCommand(chooseCommand);
        this.addCommand(backCommand);
        this.setCommandListener(instance);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == chooseCommand || c == List.SELECT_COMMAND) {
            // chooseCommand is shared by the unit list and the main list, so d decides which
            // selection is being confirmed.
            if (d == gradusList) {
                int selectedGradus = gradusList.getSelectedIndex();
                // The forecast view is rebuilt only when the unit actually changes; picking the
                // current unit just returns to the menu.
                if (Weather.settings.getGradus() != selectedGradus) {
                    Weather.settings.setGradus(selectedGradus);
                    Weather.forecastView = new ForecastView("");
                }
                Weather.getDisplay().setCurrent(instance);
            } else if (d == instance) {
                int i = instance.getSelectedIndex();
                // With no selection reported, the first entry, location, is assumed.
                if (i == -1) {
                    i = 0;
                }
                switch (i) {
                case locationIndex:
                    // After a language change, Location clears the stored location and forecasts
                    // and opens an empty location list instead of the list for the current one.
                    if (languageChanged) {
                        this.resetSettings();
                        languageChanged = false;
                    } else {
                        Weather.getDisplay().setCurrent(new LocationList(instance));
                    }
                    break;
                case languageIndex:
                    Weather.getDisplay().setCurrent(new LanguageList(Weather.bundle.get("languages"),
                            List.IMPLICIT));
                    break;
                case gradusIndex:
                    // The unit list is rebuilt each time, preselecting the stored unit; a missing
                    // unit record reads as 0, so F is preselected.
                    gradusList = new List(Weather.bundle.get("gradus"),
                                          List.IMPLICIT, this.gradusNames, null);
                    int currentGradus = Weather.settings.getGradus();
                    gradusList.setSelectedIndex(currentGradus, true);
                    gradusList.addCommand(chooseCommand);
                    gradusList.addCommand(backCommand);
                    gradusList.setCommandListener(instance);
                    Weather.getDisplay().setCurrent(gradusList);
                    break;
                }
            }
        } else if (c == backCommand) {
            // Back from the unit list returns to the menu without saving the highlighted unit.
            if (d == gradusList) {
                Weather.getDisplay().setCurrent(instance);
            } else {
                if (languageChanged) {
                    // A change counts only if the saved language differs from the one MainCanvas
                    // recorded when Settings opened; switching back to the original goes straight
                    // to the main screen.
                    if (!Weather.settings.getLanguage().equals(MainCanvas.getInstance().language)) {
                        Item[] items = {new StringItem(null,
                                                       Weather.bundle.get("mustSelect"))};
                        Form info = new Form(Weather.bundle.get("info"), items);
                        info.addCommand(okCommand);
                        info.setCommandListener(instance);
                        Weather.getDisplay().setCurrent(info);
                        languageChanged = false;
                    } else {
                        MainCanvas.getInstance().resetToMain();
                    }
                } else {
                    MainCanvas.getInstance().resetToMain();
                }
            }
        } else if (c == okCommand) {
            // okCommand is added only to the mustSelect info form, so this runs when the user
            // accepts choosing a new location.
            this.resetSettings();
        }
    }

    /**
     * Clears both forecast records and the location, then opens the location list with no parent.
     */
    private void resetSettings() {
        Weather.settings.setForecastByType("", 0);
        Weather.settings.setForecastByType("", 1);
        Weather.settings.setLocation("");
        Weather.getDisplay().setCurrent(new LocationList(null));
    }

}
