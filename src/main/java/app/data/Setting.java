/*
 * Holds the app's settings as the single setting row with id 1 and keeps one shared copy of it in
 * memory. The first time getInstance gets a SettingDao, it loads that row, inserting a row of
 * field defaults if none exists; later calls return the cached object. The setters change a field
 * and then call persist, which hands an update of the whole row to AppExecutor. Fields without a
 * setter are saved only when persist is next called.
 */
package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import util.AppExecutor;
import util.Logger;

@Entity(tableName = "setting")
public class Setting {

    /**
     * Set by getInstance and used by every persist call; it stays null until getInstance has been
     * given a DAO.
     */
    @Ignore
    private static SettingDao settingDao;
    /**
     * The cached object that each getInstance call returns once loaded.
     */
    @Ignore
    private static Setting instance;

    /**
     * The key stays 1 so that SettingDao's WHERE id = 1 read and the update's WHERE clause find
     * this row.
     */
    @PrimaryKey()
    @ColumnInfo(name = "id")
    public long settingId = 1;

    @ColumnInfo(name = "current_song")
    public long currentSong = -1;

    @ColumnInfo(name = "current_seek")
    public long currentSeek = -1;

    @ColumnInfo(name = "current_folder_type")
    public long currentFolderType = -1;

    @ColumnInfo(name = "current_folder_name")
    public String currentFolderName = "";

    @ColumnInfo(name = "shuffle_mode")
    public int shuffleMode = 0;

    @ColumnInfo(name = "repeat_mode")
    public int repeatMode = 2;

    @ColumnInfo(name = "eq_enable")
    public boolean eqEnable = true;

    @ColumnInfo(name = "eq_preset")
    public long eqPreset = 0;

    @ColumnInfo(name = "bass_range")
    public int bassRange = 0x78;

    @ColumnInfo(name = "bass_gain")
    public int bassGain = 0;

    @ColumnInfo(name = "treble_range")
    public int trebleRange = 0x4e20;

    @ColumnInfo(name = "treble_gain")
    public int trebleGain = 0;

    @ColumnInfo(name = "enable_spectrum")
    public int enableSpectrum = 0;

    @ColumnInfo(name = "enable_flash")
    public boolean enableFlash = false;

    @ColumnInfo(name = "keep_screen_on")
    public boolean keepScreenOn = false;

    @ColumnInfo(name = "off_sound_head_phone_out")
    public boolean offSoundHeadPhoneOut = true;

    @ColumnInfo(name = "play_head_phone_in")
    public boolean playHeadPhoneIn = true;

    @ColumnInfo(name = "currentTheme")
    public int currentTheme = 0;

    @ColumnInfo(name = "pausePauseWhenHeadsetPlugOut")
    public boolean pausePauseWhenHeadsetPlugOut = true;

    @ColumnInfo(name = "alwaysScreenOn")
    public boolean alwaysScreenOn = false;

    @ColumnInfo(name = "currentSpectrumLowColor")
    public int currentSpectrumLowColor = 0;

    @ColumnInfo(name = "currentSpectrumHighColor")
    public int currentSpectrumHighColor = 0;

    @ColumnInfo(name = "autoChangeColorLine")
    public boolean autoChangeColorLine = true;

    @ColumnInfo(name = "currentLineColor")
    public int currentLineColor = 0;

    @ColumnInfo(name = "turnOnFlashWhen")
    public int turnOnFlashWhen = 0;

    @ColumnInfo(name = "playbackSpeed")
    public float playbackSpeed = 1;

    @ColumnInfo(name = "smartVolume")
    public boolean smartVolume = false;

    @ColumnInfo(name = "musicWhenScreenOff")
    public boolean musicWhenScreenOff = true;

    @ColumnInfo(name = "fadeInFadeOut")
    public boolean fadeInFadeOut = false;

    @ColumnInfo(name = "reserveField1")
    public int reserveField1 = 1;

    @ColumnInfo(name = "reserveField2")
    public int reserveField2 = 0;

    @ColumnInfo(name = "reserveField3")
    public int reserveField3 = 0;

    @ColumnInfo(name = "reserveField4")
    public int reserveField4 = 0;

    @ColumnInfo(name = "reserveField5")
    public int reserveField5 = 0;

    @ColumnInfo(name = "reserveField6")
    public int reserveField6 = 0;

    @ColumnInfo(name = "reserveField7")
    public int reserveField7 = 0;

    @ColumnInfo(name = "reserveField8")
    public int reserveField8 = 0;

    @ColumnInfo(name = "reserveField9")
    public int reserveField9 = 0;

    @ColumnInfo(name = "reserveField10")
    public int reserveField10 = 0;

    /**
     * SettingDaoImpl builds rows through this constructor. The field initializers above supply the
     * values inserted on a first run.
     */
    public Setting() {
    }

    /**
     * A null dao is accepted only once an instance is cached; before that the call returns null
     * and loads nothing. Example: getInstance(null) on a fresh start gives null, then
     * getInstance(dao) reads or creates row 1, and a later getInstance(null) returns that same
     * object. The lock stops two first calls from both inserting a default row.
     */
    public static synchronized Setting getInstance(SettingDao dao) {
        if (instance == null && dao == null) {
            return null;
        }

        if (instance == null) {
            instance = dao.getSetting();
            settingDao = dao;
            // An empty table reads as null, so the defaults are inserted here and kept as the
            // cached object.
            if (instance == null) {
                instance = new Setting();
                settingDao = dao;
                dao.insertSetting(instance);
            }
        }

        return instance;
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        persist();
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        persist();
    }

    public void setBassRange(int bassRange) {
        this.bassRange = bassRange;
        persist();
    }

    public void setCurrentFolderName(String currentFolderName) {
        this.currentFolderName = currentFolderName;
        persist();
    }

    public void setCurrentFolderType(long currentFolderType) {
        this.currentFolderType = currentFolderType;
        persist();
    }

    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        persist();
    }

    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        persist();
    }

    public void setPausePauseWhenHeadsetPlugOut(boolean pausePauseWhenHeadsetPlugOut) {
        this.pausePauseWhenHeadsetPlugOut = pausePauseWhenHeadsetPlugOut;
        persist();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        persist();
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        persist();
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        persist();
    }

    public void setTrebleRange(int trebleRange) {
        this.trebleRange = trebleRange;
        persist();
    }

    /**
     * The runnable reads the fields when it runs, not when persist is called, so it saves whatever
     * values the object holds at that moment. Any exception, including one from a null settingDao,
     * is only logged, and the in-memory values stay changed.
     */
    public void persist() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    settingDao.updateSetting(Setting.this);
                } catch (Exception ex) {
                    Logger.log("error update setting: " + ex.getMessage());
                }
            }
        });
    }
}
