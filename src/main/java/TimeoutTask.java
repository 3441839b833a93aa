/*
 * Timer job that runs on the Timer's thread and acts according to its type: it leaves the splash
 * screen, or it shows the connection-timeout error.
 */
import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    private int type = 0;
    // task types
    public static final int SPLASHCANVAS = 0;
    public static final int ERROR = 1;
    // error codes shown by ErrorForm
    public static final int PARSING_ERROR = 0;
    public static final int CANT_CONNECT = 1;
    public static final int TIME_OVER = 2;
    public static final int SHOW_MESSAGE = 3;

    /**
     * Constructor.
     * @param type int, type
     */
    public TimeoutTask(int type) {
        this.type = type;
    }

    /**
     * Implements TimeoutTask.
     */
    public void run() {
        switch (this.type) {
        case SPLASHCANVAS:
            // Runs only if the splash key handler has not cancelled the task first.
            Weather.getInstance().showNextScreen();
            break;
        case ERROR:
            new ErrorForm(CANT_CONNECT, "");
            break;
        }
    }

}
