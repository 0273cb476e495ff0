/*
 * Drives the video-convert screens under Robolectric. The drawer entry lists the three TestVideos
 * files, a tap opens VideoConverter on one of them, and the ✓ button with its file-name dialog
 * writes that video's audio track into the AudioConverted folder. The helpers are meant to be
 * called in order: VideoListTest.fromDrawer writes and registers the videos, videos takes the
 * rows, openConverter gives the preview its surface, and convert confirms the offered name and
 * returns it. After a conversion the tests tell the name dialog from the one that follows it by
 * whether input finds an EditText in it.
 */
package video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.activity.AudioConverted;
import com.ixvodex.media.activity.SelectVideoConvert;
import com.ixvodex.media.activity.VideoConverter;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.media.util.PlaybackController;
import launch.Launcher;
import model.VideoItem;

/**
 * Drawer "Video convert": the device's videos, and the converter that writes a video's audio track
 * to the AudioConverted folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConvertTest {

    /**
     * Returns the list once it shows exactly count rows; getChildCount counts laid-out row views,
     * so it is handed the number of videos expected on screen, 3 unfiltered or 1 after a search.
     */
    static RecyclerView videos(SelectVideoConvert activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.activity_video_rcView);
        Launcher.runUntil(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * Reads the shown name in the row at index, a position among the laid-out children, which here
     * matches the list order because every row fits.
     */
    static String name(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.activity_video_item_tvName)).getText().toString();
    }

    /**
     * The converter for the first video (the newest, beach.mp4), its preview on screen.
     */
    static ActivityController<VideoConverter> openConverter() throws Exception {
        // Index 0 is beach.mp4 because the list is newest first: TestVideos stamps beach at
        // 1700000000000 ms, city 60000 ms earlier and party 120000 ms earlier.
        ActivityController<SelectVideoConvert> select = VideoListTest.fromDrawer(R.id.view_slide_menu_video_convert);
        videos(select.get(), 3).getChildAt(0).performClick();
        ActivityController<VideoConverter> converter = Launcher.start(shadowOf(select.get()).getNextStartedActivity());
        // Without this call the TextureView's listener never fires under Robolectric, so the
        // converter's preview would get no surface to play into.
        TestVideos.showSurface(converter.get().getWindow().getDecorView(), R.id.vvv_converter_tv);
        Launcher.run(0);
        return converter;
    }

    /**
     * Depth-first search for the first EditText in a view tree; it returns null when there is
     * none, which is how the tests see that the file-name dialog has been replaced.
     */
    static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The ✓ button and OK in the file-name dialog, with the name it offers; returns that name.
     */
    static String convert(VideoConverter activity) throws Exception {
        activity.findViewById(R.id.activity_video_converter_actionbar_ivCheck).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offered default name, taken before OK is pressed, so the caller can check what name
        // was proposed.
        String name = input(dialog.getWindow().getDecorView()).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        return name;
    }

    @Test
    public void listsSearchesAndOpensTheConverter() throws Exception {
        ActivityController<SelectVideoConvert> screen = VideoListTest.fromDrawer(R.id.view_slide_menu_video_convert);
        SelectVideoConvert activity = screen.get();
        RecyclerView list = videos(activity, 3);
        // Newest first, following the lastModified times set in TestVideos.write.
        assertEquals("beach.mp4", name(list, 0));
        assertEquals("party.3gp", name(list, 2));

        activity.findViewById(R.id.activity_select_video_converter_actionbar_ivSearch).performClick();
        EditText search = activity.findViewById(R.id.activity_select_video_converter_actionbar_etSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Upper-case "CIT" is expected to match only city.mp4, so the search ignores case and
        // leaves one row.
        search.setText("CIT");
        videos(activity, 1);
        assertEquals("city.mp4", name(list, 0));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConverter.class.getName(), intent.getComponent().getClassName());
        VideoItem video = (VideoItem) intent.getSerializableExtra("videoItem");
        assertEquals("city.mp4", video.getName());
        // 35 seconds from TestVideos.VIDEOS, times 1000, is the 35000 ms read back from the index.
        assertEquals(35000, video.getDuration());
    }

    @Test
    public void writesTheAudioTrackAndListsItAsConverted() throws Exception {
        ActivityController<VideoConverter> converter = openConverter();
        VideoConverter activity = converter.get();
        SeekBar seekBar = activity.findViewById(R.id.vvv_converter_controller_sb);
        // beach.mp4 is 40 s long, so the seek bar's range is 40 × 1000 = 40000 ms.
        assertEquals(40000, seekBar.getMax());
        activity.findViewById(R.id.vvv_converter_controller_ivPlay).performClick();
        Launcher.run(2000);
        // Only a lower bound is checked after Launcher.run(2000): the preview has advanced at
        // least 1000 ms since Play.
        assertTrue(seekBar.getProgress() >= 1000);

        // The offered name is the video's file name without its extension.
        assertEquals("beach", convert(activity));
        // The result dialog counts as shown only once the latest dialog is an AlertDialog that is
        // showing and holds no EditText; the name dialog would pass the first two checks too.
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && input(ShadowDialog.getLatestDialog().getWindow().getDecorView()) == null);
        File audio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted/beach.mp3");
        // The output holds exactly the 4000 bytes that register gave the extractor as beach.mp4's
        // audio track, and none of the 6000 video bytes.
        assertArrayEquals(TestVideos.audioSamples("beach.mp4"), Files.readAllBytes(audio.toPath()));

        // the media framework reads the new file's length, as for any song
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(40000, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.run(0);
        // The negative button of the result dialog closes the converter and opens AudioConverted
        // instead.
        assertTrue(activity.isFinishing());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioConverted.class.getName(), open.getComponent().getClassName());
        ActivityController<AudioConverted> converted = Launcher.start(open);
        RecyclerView songs = converted.get().findViewById(R.id.activity_audio_converted_rcView);
        // One row: the only file in the folder is the new beach.mp3.
        Launcher.runUntil(() -> songs.getChildCount() == 1);
        songs.getChildAt(0).performClick();
        Launcher.run(0);
        assertTrue(PlaybackController.isPlaying());
        // Tapping the row plays the converted file by its own path.
        assertEquals(audio.getPath(), PlaybackController.getPath());
    }

    @Test
    public void aVideoWithoutAudioFailsAndATakenNameGetsATime() throws Exception {
        ActivityController<VideoConverter> converter = openConverter();
        // the framework finds no track to read in the video
        ShadowMediaExtractor.reset();
        convert(converter.get());
        Launcher.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Conversion Failed", ShadowToast.getTextOfLatestToast());
        // After the failure the name dialog is still up, because input still finds its EditText.
        assertNotNull(input(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, converter.get().findViewById(R.id.activity_video_converter_pb).getVisibility());

        // the failed try has left beach.mp3 behind: the next one takes another name
        TestVideos.register(Launcher.app());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
        // register puts the tracks back for the next try; the failed try still left beach.mp3 in
        // the folder.
        assertTrue(new File(folder, "beach.mp3").exists());
        convert(converter.get());
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && input(ShadowDialog.getLatestDialog().getWindow().getDecorView()) == null);
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        // beach.mp3 sorts before the new name because '.' (0x2E) comes before '_' (0x5F), so
        // names[1] is always the second file.
        assertEquals(2, names.length);
        // The taken name gets an underscore and ten digits before .mp3; the regex is the message
        // shown if it fails.
        assertTrue(names[1], names[1].matches("beach_\\d{10}\\.mp3"));
        assertArrayEquals(TestVideos.audioSamples("beach.mp4"), Files.readAllBytes(new File(folder, names[1]).toPath()));
    }
}
