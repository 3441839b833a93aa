import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen that advances after delayMs or on the first key press, whichever happens first.
 */
public class SplashCanvas extends Canvas {
    private Image splashImage = null;
    
    private final int delayMs = 3000; //3 seconds
    private final TimeoutTask splashTask = new TimeoutTask(TimeoutTask.SPLASHCANVAS);
    private final Timer splashTimer = new Timer();

    public SplashCanvas() {
        // stores the detected language if none is saved yet
        Weather.settings.getLanguage();
        if(Weather.getDisplay().isColor()) {
            try {
                // On a load failure the image stays null.
                splashImage = Image.createImage("/splash_color.png");
            } catch (IOException e) {}
        } else {
            try {
                splashImage = Image.createImage("/splash_mono.png");
            } catch (IOException e) {}
        }
        //timer task
        splashTimer.schedule(splashTask, delayMs);
    }

    /**
     * Uses MIDP2.0 paint method.
     * @param g Graphics
     */
    protected void paint (Graphics g) {
        g.setColor(0x00FFFFFF);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Any key WORKS!
     * @param keyCode int
     */
    public void keyPressed(int keyCode) {
        // Only the press that stops the pending task moves on, so showNextScreen runs once.
        if (splashTask.cancel()) {
            Weather.getInstance().showNextScreen();
        }
        splashTimer.cancel();
    }
}
