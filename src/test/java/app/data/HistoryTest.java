/*
 * Inserts history rows through the DAO of a started app and reads them back with getAll. The
 * checks cover the order of the rows, the fields that were stored, and how a row whose id names no
 * song in the library is shown.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyRowsAreWrittenAndReadNewestFirst() throws Exception {
        HistoryDao dao = DataTestSupport.startApp().database.historyDao();
        // The two rows differ in time, 1000 against 2000, so getAll is expected to return "8"
        // first and "7" second, with "7" keeping its data string.
        dao.insert(new HistoryItem("7", 1, 1000L, "{\"q\":1}", ""));
        dao.insert(new HistoryItem("8", 1, 2000L, null, ""));

        HistoryItem[] rows = dao.getAll();
        assertEquals(2, rows.length);
        assertEquals("8", rows[0].getId());
        assertNull(rows[0].data);
        assertEquals("7", rows[1].getId());
        assertEquals(1000L, rows[1].getTime());
        assertEquals("{\"q\":1}", rows[1].data);
    }

    @Test
    public void aHistoryRowForASongTheLibraryLacksHasAnEmptyName() throws Exception {
        HistoryDao dao = DataTestSupport.startApp().database.historyDao();
        // Id 987654 is never put in the library, so the row has no audio data and its display name
        // comes back as an empty string.
        dao.insert(new HistoryItem("987654", 1, 3000L, "", ""));

        HistoryItem row = dao.getAll()[0];
        assertNull(row.getAudioData());
        assertEquals("", row.getDisplayName());
    }
}
