/*
 * Sends text commands to the weather service by HTTP POST on one background thread and routes each
 * reply to the screens. request shows a wait form, arms a 60-second timer, installs a listener and
 * queues a command string; run takes queued strings in order and sendRequest posts each one as a
 * UTF string, retrying failed I/O. The listener cancels the timer and then either shows an
 * ErrorForm or passes the text to parseResponse, which fills the location lists or stores a new
 * forecast view. The listener is a single shared field, so a reply goes to whichever listener the
 * most recent request installed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class have queue of requests + thread for HTTP connections.
 */
public class ForecastLoader implements Runnable {

    public static final int GET_FORECAST = 0;
    public static final int GET_CITIES = 1;
    public static final int GET_COUNTRIES = 2;

    /**
     * Read once in the constructor; every request posts to this same URL.
     */
    private String serviceUrl;

    /**
     * Replaced by every call to request; sendRequest uses it without a null check, so a string
     * must not reach the queue by enqueue alone before any request has run.
     */
    private ResponseListener listener = null;
    private volatile boolean stopped = false;
    /**
     * FIFO of command strings; it is guarded by this object's monitor, and enqueue and run are the
     * only code that touches it.
     */
    private Vector queue = new Vector();

    //connection parameters
    private final int timeoutMs = 60000; //60 seconds
    /**
     * Number of attempts per request when an IOException occurs; other exceptions end the request
     * after one attempt.
     */
    private int retries = 3;

    /**
     * The worker thread starts here, so the MIDlet returned by Weather.getInstance() must already
     * exist when the loader is created.
     */
    public ForecastLoader() {
        // The suite's JAD may name the service; the fixed address is the default.
        this.serviceUrl = Weather.getInstance().getAppProperty("Weather-Service-URL");
        if (this.serviceUrl == null) {
            this.serviceUrl = "http://203.0.113.10/weather/weather";
        }
        new Thread(this).start();
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * notify wakes the worker if it is waiting on the empty queue; it must be called while holding
     * the monitor, which synchronized provides.
     */
    public synchronized void enqueue(String s) {
        queue.addElement(s);
        notify();
    }

    /**
     * Runs on the thread started by the constructor and handles one request at a time. stopped is
     * checked before each request and again after each wake-up.
     */
    public void run() {
        while (!stopped) {
            String s = "";
            synchronized (this) {
                while (queue.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {}
                    if (stopped) {
                        return;
                    }
                }
                // The string is taken off the queue inside the lock, but it is sent outside it, so
                // enqueue is not blocked during the network call.
                s = (String) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            this.sendRequest(s);
        }
    }

    /**
     * Makes up to three attempts, each opening a new connection. Example: two IOExceptions
     * followed by success gives retry 3, then 2, then 1, then 0 with error false. Three
     * IOExceptions in a row set error on the third.
     */
    private void sendRequest(String s) {

        HttpConnection con = null;
        DataOutputStream os = null;
        DataInputStream ds = null;
        String response = "";
        int retry = this.retries;
        boolean error = false;
        while (retry > 0) {
            try {
                // Open HTTP connection
                con = (HttpConnection) Connector.open(this.serviceUrl);
                con.setRequestMethod(HttpConnection.POST);
                os = con.openDataOutputStream();
                os.writeUTF(s);
                os.close();
                os = null;
                ds = con.openDataInputStream();
                response = ds.readUTF();
                // Marks success before closing: a failed close then takes retry below zero, which is
                // neither a resend nor an error.
                retry = 0;
                ds.close();
                con.close();
            } catch (IOException e) {
                // Cleanup closes whatever the failed attempt had opened, so the next attempt
                // starts from a new connection.
                retry--;
                if (retry == 0) {
                    error = true;
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e1) {}
                }
                if (ds != null) {
                    try {
                        ds.close();
                    } catch (IOException e1) {}
                }
                if (con != null) {
                    try {
                        con.close();
                    } catch (IOException e1) {}
                }
            } catch (Exception e) {
                // Exceptions other than IOException, such as a runtime failure, stop the loop at
                // once and are reported as no connection.
                error = true;
                if (ds != null) {
                    try {
                        ds.close();
                    } catch (IOException e1) {}
                }
                if (con != null) {
                    try {
                        con.close();
                    } catch (IOException e1) {}
                }
                retry = 0;
            }
        }
        // An empty reply is reported the same way as a failed connection, because "" is also the
        // value response holds when nothing was read.
        if (error) {
            listener.onError(Weather.bundle.get("noConnection"));
        } else if ("".equals(response)) {
            listener.onError(Weather.bundle.get("noConnection"));
        } else {
            handleResponse(response);
        }
    }

    private void handleResponse(String response) {
        // Any reply that contains "Error: " anywhere is passed to onError unchanged, and the
        // request's listener shows it as a SHOW_MESSAGE text.
        if (response.indexOf("Error: ") != -1) {
            listener.onError(response);
        } else {
            listener.onResponse(response);
        }
    }

    /**
     * The timer is the overall deadline: if no reply arrives within 60 seconds, its TimeoutTask
     * shows a CANT_CONNECT ErrorForm. Both listener callbacks cancel the timer, so a reply that
     * arrives in time suppresses that form.
     */
    public void request(int requestType, String params) {
        final TimeoutTask timeoutTask = new TimeoutTask(TimeoutTask.ERROR);
        final Timer timeout = new Timer();
        timeout.schedule(timeoutTask, timeoutMs);
        Item[] items = new Item[] {new StringItem(null, Weather.bundle.get("wait"))};
        Form waitForm = new Form(Weather.bundle.get("connect"), items);
        Weather.getDisplay().setCurrent(waitForm);
        // The callbacks run on the loader thread and call into the UI from there.
        this.setListener(new ResponseListener() {
            public void onError(String message) {
                timeout.cancel();
                new ErrorForm(TimeoutTask.SHOW_MESSAGE, message);
            }

            public void onResponse(String message) {
                timeout.cancel();
                parseResponse(message);
            }
        });
        // An unknown requestType leaves command as "", and the string is still queued with only
        // params and the locale.
        String command = "";
        switch (requestType) {
        case GET_FORECAST:
            command = "GetForecast:";
            break;
        case GET_CITIES:
            command = "GetCities:";
            break;
        case GET_COUNTRIES:
            command = "GetCountries:";
            break;
        }
        // Languages other than German and Russian fall back to "en".
        String tmpLang = Weather.settings.getLanguage().toLowerCase();
        String locale = "";
        if ("german".equals(tmpLang)) {
            locale = "de";
        } else if ("russian".equals(tmpLang)) {
            locale = "ru";
        } else {
            locale = "en";
        }
        // Example: GET_FORECAST with params "Continent=Europe,Country=France,City=Paris" and
        // English settings queues
        // "GetForecast:Continent=Europe,Country=France,City=Paris,Locale=en".
        this.enqueue(command + params + ",Locale=" + locale);
    }

    private void parseResponse(String response) {
        try {
            String forecastCmd = "Forecast:";
            // The list handlers receive the text starting at the first colon, colon included.
            // "Countries:" is tested first, so a reply that contains both markers is treated as a
            // country list.
            int colon = response.indexOf(":", 0);
            if (response.indexOf("Countries:") != -1) {
                LocationList.getInstance().showCountries(response.substring(colon,
                        response.length()));
            } else if (response.indexOf("Cities:") != -1) {
                LocationList.getInstance().setCityData(response.
                        substring(colon, response.length()));
            } else if (response.indexOf("Forecast:") != -1) {
                //get last update time
                int positionTmp = response.indexOf("=", forecastCmd.length());
                int positionTmpend = response.indexOf("#", positionTmp);
                String updateTimeStr = response.substring(positionTmp + 1,
                        positionTmpend);
                // The server's number is treated as milliseconds and added to the current time, so
                // the stored update time is an absolute timestamp.
                long updateTime = Long.parseLong(updateTimeStr);
                Weather.settings.setUpdateTime(updateTime +
                                               (new Date()).getTime());
                //get forecast
                positionTmp = response.indexOf("=", positionTmpend);
                String forecastStr = response.substring(positionTmp + 1, response.length());
                Weather.forecastView = new ForecastView(forecastStr);
                MainCanvas.getInstance().resetToMain();
            } else {
                new ErrorForm(TimeoutTask.PARSING_ERROR, "");
            }
        } catch (Exception e) {
            new ErrorForm(TimeoutTask.PARSING_ERROR, "");
        }
    }

    public boolean isStopped() {
        return this.stopped;
    }

}
