/*
 * Shows the selectable interface languages with the stored one preselected. Choosing an entry
 * saves it, reloads Weather.bundle, marks the settings as changed, refreshes the main canvas
 * command labels and opens a fresh settings menu built with the new bundle. Back returns to a new
 * settings menu without saving anything.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class LanguageList extends List implements CommandListener {

    private Command chooseCommand = new Command(Weather.bundle.get("choose"),
            Command.OK, 10);
    private Command backCommand = new Command(Weather.bundle.get("back"),
                                              Command.BACK, 20);
    /**
     * Parallel to languageNames: list position i shows localizedNames[i] and saves
     * languageNames[i].
     */
    private String[] localizedNames = {Weather.bundle.get("english"),
            Weather.bundle.get("german"),
            Weather.bundle.get("russian")};
    /**
     * These stored values must match SettingsStore.detectLanguage and the names ForecastLoader
     * lowercases when it picks a locale.
     */
    private String[] languageNames = {"English",
            "German",
            "Russian"};

    public LanguageList(String title, int listType) {
        super(title, listType);
        for (int i = 0; i < this.localizedNames.length; i++) {
            this.append(this.localizedNames[i], null);
        }
        // Get selected language index
        String lang = Weather.settings.getLanguage();
        // If the stored language matches none of these names, no index is explicitly selected.
        for (int i = 0; i < this.languageNames.length; i++) {
            if (lang.equals(this.languageNames[i])) {
                this.setSelectedIndex(i, true);
                break;
            }
        }
        this.addCommand(chooseCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == chooseCommand || c == List.SELECT_COMMAND) {
            final String language = this.languageNames[this.getSelectedIndex()];
            Weather.settings.setLanguage(language);
            // The bundle is rebuilt before the commands and the new menu are created, so their
            // labels come from the new language.
            Weather.bundle = new PropertyBundle(language.toLowerCase(), true);
            // SettingsMenu reads this flag to decide whether the stored location and forecasts
            // must be cleared.
            SettingsMenu.languageChanged = true;
            MainCanvas.getInstance().createCommands();
            Weather.getDisplay().setCurrent(new SettingsMenu());
        } else if (c == backCommand) {
            Weather.getDisplay().setCurrent(new SettingsMenu());
        }
    }
}
