/*
 * Builds and shows an error screen as soon as it is constructed, so callers just write new
 * ErrorForm(code, text) and keep no reference. The code chooses the text: SHOW_MESSAGE displays
 * the caller's string, and any other code is turned into a message by getMessage. The object
 * becomes the form's command listener, so OK returns to the main canvas and Exit quits the
 * application.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class ErrorForm implements CommandListener {

    /**
     * Both commands are built once, when the class loads, so their labels use the bundle that was
     * active then, even after a later language change.
     */
    private static final Command okCommand = new Command(Weather.bundle.get("ok"),
            Command.OK, 1);
    private static final Command exitCommand = new Command(Weather.bundle.get("exit"),
            Command.EXIT, 50);

    public ErrorForm(int errno, String errstr) {
        String error = this.getMessage(errno);
        // Every code except SHOW_MESSAGE ignores errstr; SHOW_MESSAGE is the only case where the
        // text comes from the caller.
        Item[] items = {new StringItem(null,
                                       (errno == TimeoutTask.SHOW_MESSAGE) ? errstr : error)};
        Form errorForm = new Form(Weather.bundle.get("error"), items);
        // OK leads back to the main canvas, so it is offered only when a location and a forecast
        // are stored and the error is not a timeout.
        if (errno != TimeoutTask.TIME_OVER &&
            (!"".equals(Weather.settings.getLocation())) &&
            (!"".equals(Weather.settings.getForecast()))) {
            errorForm.addCommand(okCommand);
        }
        errorForm.addCommand(exitCommand);
        errorForm.setCommandListener(this);
        Weather.getDisplay().setCurrent(errorForm);
    }

    /**
     * PARSING_ERROR and unknown codes return fixed English text rather than bundle strings, and
     * SHOW_MESSAGE returns "" because the constructor shows errstr instead.
     */
    private String getMessage(int errno) {
        switch (errno) {
        case TimeoutTask.PARSING_ERROR:
            return "Can't parse some command: wrong data!";
        case TimeoutTask.CANT_CONNECT:
            return Weather.bundle.get("can'tConnect") + " " +
                    Weather.bundle.get("tryAgain");
        case TimeoutTask.TIME_OVER:
            return Weather.bundle.get("timeOver");
        case TimeoutTask.SHOW_MESSAGE:
            return "";
        default:
            return "Unknown error!";
        }
    }

    /**
     * The commands are static, so comparing by identity matches them whichever ErrorForm's form
     * raised the command.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            Weather.getDisplay().setCurrent(MainCanvas.getInstance());
        } else if (c == exitCommand) {
            Weather.getInstance().exitApp();
        }
    }

}
