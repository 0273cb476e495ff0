/*
 * Writes three settings through the Setting singleton and waits until the stored row shows all of
 * them. It then reopens the database after a process restart and checks that a Setting built on
 * the new DAO reads back the same repeat mode, current song and folder name.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import com.ixvodex.media.setting.model.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsAreReadBackAfterARestart() throws Exception {
        final AppDatabase database = DataTestSupport.startApp().database;
        Setting setting = Setting.getInstance(database.settingDao());
        setting.setRepeatMode(1);
        setting.setCurrentSong(42L);
        setting.setCurrentFolderName("First");
        // All three fields are polled together in one condition, so the close below happens only
        // once every setter's write is visible in the row.
        DataTestSupport.await(() -> database.settingDao().getSetting().currentSong == 42L
                && "First".equals(database.settingDao().getSetting().currentFolderName)
                && database.settingDao().getSetting().repeatMode == 1);
        database.close();

        DataTestSupport.restartProcess();
        AppDatabase reopened = DataTestSupport.openDatabase();
        // The Setting obtained from the reopened DAO must carry the values written before the
        // restart, not defaults.
        Setting restored = Setting.getInstance(reopened.settingDao());
        assertEquals(42L, restored.currentSong);
        assertEquals("First", restored.currentFolderName);
        assertEquals(1, restored.repeatMode);
        reopened.close();
    }
}
