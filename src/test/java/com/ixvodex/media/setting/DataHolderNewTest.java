/*
 * Starts the app under Robolectric, installs the test media files and loads the library through
 * DataHolderNew, then checks each view the loader builds: the sorted song list, the album, artist
 * and folder maps, and the map by id. A second load then runs, and the test keeps reading the list
 * while it does to check that readers never see it emptied.
 */
package com.ixvodex.media.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.DataTestSupport;
import media.TestMediaFiles;

@RunWith(RobolectricTestRunner.class)
public class DataHolderNewTest {

    @Test
    public void theLibraryLoadsSongsAlbumsArtistsAndFoldersFromTheFiles() throws Exception {
        App app = DataTestSupport.startApp();
        File music = TestMediaFiles.install(app);

        // The load reports back through onLoaded, so the latch lets the test block until the
        // callback fires, or fail after ten seconds instead of hanging.
        final CountDownLatch loaded = new CountDownLatch(1);
        DataHolderNew.load(app, app.database, new DataHolderNewListener() {
            @Override
            public void onLoaded() {
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        // the two-second clip is left out: the library asks for songs of 30 s or more
        ArrayList<String> titles = new ArrayList<>();
        for (AudioData song : DataHolderNew.getListMusicAllSorted()) {
            titles.add(song.getDisplayName());
        }
        // The titles come back in sorted order, so this checks both which songs were kept and
        // their order.
        assertEquals("[Alpha, Bravo, Charlie]", titles.toString());
        assertEquals(new HashSet<>(Arrays.asList("First", "Second")),
                DataHolderNew.getListMusicByAlbum().keySet());
        assertEquals(2, DataHolderNew.getListMusicByAlbum().get("First").size());
        assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob")),
                DataHolderNew.getListMusicByArtist().keySet());
        // Folder keys are full paths built from the installed music directory, not bare folder
        // names.
        assertEquals(new HashSet<>(Arrays.asList(new File(music, "Rock").getPath(),
                new File(music, "Jazz").getPath())), DataHolderNew.getListMusicByFolder().keySet());
        // Index 2 of the sorted list is Charlie, the last of the three songs.
        AudioData charlie = DataHolderNew.getListMusicAllSorted().get(2);
        assertEquals(33000, charlie.getDuration());
        // The by-id map must hand back this same song.
        assertEquals(charlie, DataHolderNew.getListMusicById().get(charlie.getId()));

        // a reload leaves the whole list to its readers until the new one is read
        final CountDownLatch reloaded = new CountDownLatch(1);
        // The latch's countDown works as the listener because the listener has just the one
        // method, onLoaded.
        DataHolderNew.load(app, app.database, reloaded::countDown);
        // Each pass reads the list while the reload is still running and expects all three songs.
        // The loop has no time limit and ends only once onLoaded is called.
        while (reloaded.getCount() > 0) {
            assertEquals(3, DataHolderNew.getListMusicAllSorted().size());
        }
    }
}
