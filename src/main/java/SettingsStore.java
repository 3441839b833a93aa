import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps settings in the "Weather" record store, one value per fixed record id; each read and write
 * opens and closes the store.
 */
public class SettingsStore {

    private static SettingsStore instance = null;
    private static RecordStore recordStore = null;

    /**
     * Record ids are fixed positions; writeString and writeLong fill any gaps to reach them.
     */
    private final int countryRecord = 1;
    private final int cityRecord = 2;
    private final int languageRecord = 3;
    private final int gradusRecord = 4;
    private final int updateTimeRecord = 5;
    private final int backupRecord = 6;
    private final int townRecord = 7;

    public static SettingsStore getInstance() {
        if (null == instance)
            instance = new SettingsStore();
        return instance;
    }

    public SettingsStore() {
        instance = this;
    }

    public boolean isCountryEmpty() {
        return "".equals(this.readString(this.countryRecord));
    }

    public String getCountry() {
        return this.readString(this.countryRecord);
    }

    public void setCountry(String country) {
        this.writeString(country, this.countryRecord);
    }

    /**
     * Absolute time: parseResponse stores the server offset added to the current time.
     */
    public long getUpdateTime() {
        return this.readLong2(this.updateTimeRecord);
    }

    public void setUpdateTime(long updateTime) {
        this.writeLong(updateTime, this.updateTimeRecord);
    }

    /**
     * An empty or unreadable record causes detection, which also saves the result.
     */
    public String getLanguage() {
        String language = this.readString(this.languageRecord);
        if ("".equals(language)) {
            return this.detectLanguage();
        }
        return language;
    }

    public void setLanguage(String lang) {
        this.writeString(lang, this.languageRecord);
    }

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

    /**
     * Uses the first two characters of microedition.locale, e.g. "de-DE" gives "de"; missing or
     * empty gives "en".
     */
    public String getLocale() {
        String locale = System.getProperty("microedition.locale");
        if (null == locale || "".equals(locale)) {
            return "en";
        }
        return locale.substring(0, 2);
    }

    /**
     * Gradus 0 reads the town record, 1 the city record, any other value gives "".
     */
    public String getCity() {
        int gradus = this.getGradus();
        String city = "";
        if (gradus == 0) {
            city = this.readString(townRecord);
        } else if (gradus == 1) {
            city = this.readString(cityRecord);
        }
        return city;
    }

    public void setCityByType(String city, int gradus) {
        switch (gradus) {
        case 0:
            this.writeString(city, townRecord);
            break;
        case 1:
            this.writeString(city, cityRecord);
            break;
        }
    }

    /**
     * Reads 0 when the record is missing, so the default is index 0 ("F" in SettingsMenu).
     */
    public int getGradus() {
        return (int) this.readLong2(this.gradusRecord);
    }

    public void setGradus(int gradus) {
        this.writeLong(gradus, this.gradusRecord);
    }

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
     * Returns "" when the record is missing or cannot be decoded.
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
            // addRecord returns increasing ids; placeholder 1-byte records are added until
            // recordId exists, then it is overwritten.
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

    /**
     * Returns 0 when the record is missing or holds fewer than 8 bytes.
     */
    private long readLong2(int recordId) {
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
