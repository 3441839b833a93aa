/*
 * Keeps the application's settings as separate records in one RMS store named "Weather": location,
 * language, temperature unit, update time, and a forecast string for each unit. Every getter and
 * setter opens the store, reads or writes one record and closes it again, so no store handle stays
 * open between calls. Strings are stored with writeUTF and numbers with writeLong, and a record
 * that is missing or cannot be read comes back as "" or 0. Writing to a record that does not exist
 * yet creates placeholder records until the store assigns the wanted ID.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SettingsStore {

    /**
     * getInstance and the constructor both assign instance, so the last SettingsStore created is
     * the shared one.
     */
    private static SettingsStore instance = null;
    private static RecordStore recordStore = null;

    /**
     * RMS record IDs are assigned from 1 in the order records are added, so these fixed IDs depend
     * on writeString and writeLong padding the store up to them.
     */
    private final int locationRecord = 1;
    private final int celsiusRecord = 2;
    private final int languageRecord = 3;
    private final int gradusRecord = 4;
    private final int updateTimeRecord = 5;
    private final int backupRecord = 6;
    private final int fahrenheitRecord = 7;

    public static SettingsStore getInstance() {
        if (null == instance)
            instance = new SettingsStore();
        return instance;
    }

    public SettingsStore() {
        instance = this;
    }

    public boolean isLocationEmpty() {
        return "".equals(this.readString(this.locationRecord));
    }

    public String getLocation() {
        return this.readString(this.locationRecord);
    }

    public void setLocation(String location) {
        this.writeString(location, this.locationRecord);
    }

    public long getUpdateTime() {
        return this.readLong(this.updateTimeRecord);
    }

    public void setUpdateTime(long updateTime) {
        this.writeLong(updateTime, this.updateTimeRecord);
    }

    public String getLanguage() {
        String language = this.readString(this.languageRecord);
        // With no stored language, the locale-derived one is returned and also saved by
        // detectLanguage, so later reads find it.
        if ("".equals(language)) {
            return this.detectLanguage();
        }
        return language;
    }

    public void setLanguage(String lang) {
        this.writeString(lang, this.languageRecord);
    }

    /**
     * Maps "de" to German and "ru" to Russian; every other locale, including the "en" default,
     * becomes English.
     */
    public String detectLanguage() {
        String locale = this.getLocale();
        String language = null;
        if ("de".equals(locale)) {
            language = "German";
        } else if ("ru".equals(locale)) {
            language = "Russian";
        } else {
            language = "English";
        }
        this.setLanguage(language);
        return language;
    }

    public String getLocale() {
        // Keeps the first two characters: "de-DE" gives "de", and a null or empty property gives
        // "en".
        String locale = System.getProperty("microedition.locale");
        if (null == locale || "".equals(locale)) {
            return "en";
        }
        return locale.substring(0, 2);
    }

    /**
     * Gradus 0 reads the Fahrenheit record, 1 the Celsius record, any other value gives "".
     */
    public String getForecast() {
        int gradus = this.getGradus();
        String forecast = "";
        if (gradus == 0) {
            forecast = this.readString(fahrenheitRecord);
        } else if (gradus == 1) {
            forecast = this.readString(celsiusRecord);
        }
        return forecast;
    }

    /**
     * Gradus values other than 0 and 1 are ignored and nothing is written.
     */
    public void setForecastByType(String forecast, int gradus) {
        switch (gradus) {
        case 0:
            this.writeString(forecast, fahrenheitRecord);
            break;
        case 1:
            this.writeString(forecast, celsiusRecord);
            break;
        }
    }

    public int getGradus() {
        // A missing unit record reads as 0, so Fahrenheit is the default.
        return (int) this.readLong(this.gradusRecord);
    }

    public void setGradus(int gradus) {
        this.writeLong(gradus, this.gradusRecord);
    }

    /**
     * Failures are swallowed, so recordStore keeps its previous value; the read and write methods
     * then fail inside their own try blocks and fall back to their defaults.
     */
    private void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("Weather", true);
        } catch (javax.microedition.rms.RecordStoreException ex) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (javax.microedition.rms.RecordStoreException ex1) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Returns "" on any failure: a missing record, a closed store, or one of the one-byte
     * placeholders, which is too short for readUTF's two-byte length.
     */
    private String readString(int recordId) {
        String ss = "";
        this.openStore();
        try {
            byte[] b = recordStore.getRecord(recordId);
            ByteArrayInputStream baIS = new ByteArrayInputStream(b);
            DataInputStream dIS = new DataInputStream(baIS);
            ss = dIS.readUTF();
        } catch (javax.microedition.rms.RecordStoreException ex4) {
            //return ""
        } catch (java.io.IOException ex4) {
            //return ""
        } catch (Exception ex) {
            //return ""
        }
        this.closeStore();
        return ss;
    }

    /**
     * If the record ID does not exist yet, setRecord throws InvalidRecordIDException and the
     * handler below creates it.
     */
    private void writeString(String valueToWrite, int recordId) {
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        DataOutputStream dOS = new DataOutputStream(bAOS);
        this.openStore();
        try {
            dOS.writeUTF(valueToWrite);
            recordStore.setRecord(recordId,
                                  bAOS.toByteArray(), 0,
                                  bAOS.toByteArray().length);
        } catch (javax.microedition.rms.InvalidRecordIDException e1) {
            int i = 0;
            try {
                // Adds one-byte records until the store hands out recordId. Example: in an empty
                // store, writing record 3 adds IDs 1, 2 and 3 and then overwrites record 3,
                // leaving 1 and 2 as placeholders that read as "" or 0.
                while (i != recordId) {
                    i = recordStore.addRecord(new byte[1], 0, 1);
                }
                recordStore.setRecord(recordId,
                                      bAOS.toByteArray(), 0,
                                      bAOS.toByteArray().length);
            } catch (Exception e) {}
        } catch (javax.microedition.rms.RecordStoreException e2) {
        } catch (java.io.IOException ex4) {
        } catch (Exception e) {}
        this.closeStore();
    }

    /**
     * Returns 0 on any failure, including placeholder records, which are shorter than readLong's
     * eight bytes.
     */
    private long readLong(int recordId) {
        long ss = 0;
        this.openStore();
        try {
            byte[] b = recordStore.getRecord(recordId);
            ByteArrayInputStream baIS = new ByteArrayInputStream(b);
            DataInputStream dIS = new DataInputStream(baIS);
            ss = dIS.readLong();
        } catch (javax.microedition.rms.RecordStoreException ex4) {
            //return 0
        } catch (java.io.IOException ex4) {
            //return 0
        } catch (Exception ex) {
            //return 0
        }
        this.closeStore();
        return ss;
    }

    /**
     * Same create-on-miss pattern as writeString, with the value encoded as an eight-byte long.
     */
    private void writeLong(long valueToWrite, int recordId) {
        ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
        DataOutputStream dOS = new DataOutputStream(bAOS);
        this.openStore();
        try {
            dOS.writeLong(valueToWrite);
            recordStore.setRecord(recordId,
                                  bAOS.toByteArray(), 0,
                                  bAOS.toByteArray().length);
        } catch (javax.microedition.rms.InvalidRecordIDException e1) {
            int i = 0;
            try {
                while (i != recordId) {
                    i = recordStore.addRecord(new byte[1], 0, 1);
                }
                recordStore.setRecord(recordId,
                                      bAOS.toByteArray(), 0,
                                      bAOS.toByteArray().length);
            } catch (Exception e) {}
        } catch (javax.microedition.rms.RecordStoreException e2) {
        } catch (java.io.IOException ex4) {
        } catch (Exception e) {}
        this.closeStore();
    }


}
