/*
 * Builds the full-screen action menus for a song, a song group, a playlist, a video, a video
 * folder, a history entry, an artwork image and the now-playing song, each shown as a PopupWindow
 * centered over an anchor view. All of them share the one static popupWindow: opening a menu first
 * dismisses any showing one, and most actions dismiss it before doing their work. Showing posts
 * action_list_file_open_popup and every dismissal posts action_list_file_close_popup on EventBus,
 * so subscribers see open and close in order. Actions write to the DAOs on App.database, the
 * Playlist cache, PlaybackController's queue, MediaStore and the file system, and some then report
 * back through the callback interfaces at the end.
 */
package app.popup;

import androidx.core.app.ShareCompat;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.InformationActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.activity.PickFromInternetArtwork;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.VideoActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.setting.DataHolderNew;

import util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import model.MediaGroup;
import app.model.MediaFolder;
import model.VideoItem;

import app.data.HistoryItem;
import app.data.Playlist;
import app.data.Setting;
import app.media.util.PlaybackController;
import update.BaseImageActivity;
import common.ActionEvent;

public class MediaPopups {
    /**
     * The one popup on screen at a time, shared by every show method and handler here. Each show
     * method replaces it with a new window, and each handler calls dismiss on it before acting. It
     * is null before the first popup and right after a showing one is replaced, so every reader
     * checks for null first. Handlers hold no window of their own: they act on whatever this field
     * holds at tap time, which is the popup they belong to, since only one is ever shown.
     */
    static PopupWindow popupWindow;

    /**
     * Closes the shared popup only when it is showing, and returns true in that case; it returns
     * false when the field is null or the window is already hidden, so a caller can tell whether
     * the call did anything. The field itself is not cleared here, so a later show method still
     * finds the old, hidden window and replaces it.
     */
    public static boolean dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for a name, then creates a playlist holding every song in data. The Ok handler inserts
     * the playlist through playlistDao, appends it to the list that loadAllPlaylists returns, adds
     * the song ids, hides the keyboard, closes the dialog and confirms with a toast naming the
     * playlist. An empty name only shows a toast and leaves the dialog open for another try.
     */
    private static void showCreatePlaylistDialog(final Activity activity, final ArrayList<AudioData> data) {
        final App application = (App) activity.getApplication();

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // Not cancelable, so back and outside taps do nothing and only the Cancel and Ok views
        // close the dialog; both hide the keyboard first.
        builder.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.view_dialog_add, null);
        builder.setView(view);

        final EditText input = (EditText) view.findViewById(R.id.view_dialog_add_et);
        TextView tvCancel = (TextView) view.findViewById(R.id.view_dialog_add_tvCancel);
        TextView tvOk = (TextView) view.findViewById(R.id.view_dialog_add_tvOk);
        TextView tvTitle = (TextView) view.findViewById(R.id.view_dialog_add_tvDone);

        tvTitle.setText("");
        tvOk.setText(activity.getString(R.string.done));

        // The dialog is created and shown before the click listeners are attached; the views are
        // already inflated, so the listeners are in place for the first tap.
        final androidx.appcompat.app.AlertDialog dig = builder.create();

        dig.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that is forced open at the end of this method; without it the
                // keyboard can stay up after the dialog goes.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dig.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only rejects a zero-length name, so a name made only of spaces
                // is accepted as it stands.
                if (TextUtils.isEmpty(input.getText().toString())) {
                    Toast.makeText(activity, activity.getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                } else {
                    Playlist playlist = new Playlist();
                    playlist.setName(input.getText().toString());
                    // The row id returned by insert and the dao are both set on the object before
                    // addSongs runs below.
                    playlist.id = application.database.playlistDao().insert(playlist);
                    playlist.dao = application.database.playlistDao();
                    // Appended to the list that loadAllPlaylists returns, the same list
                    // confirmDeletePlaylist removes from, so that list also shows the new database
                    // row.
                    Playlist.loadAllPlaylists(playlist.dao, activity).add(playlist);

                    //add to playlist
                    long[] songIds = new long[data.size()];
                    // Copies the song ids in list order; an empty data list gives a zero-length
                    // array.
                    for (int i = 0; i < songIds.length; i++) {
                        songIds[i] = data.get(i).getId();
                    }
                    playlist.addSongs(songIds);

                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    dig.dismiss();

                    // The name in the toast is read from the input again after dismiss; the view
                    // still holds the text.
                    Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_created_playlist) + " " + input.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Focus is requested and the keyboard toggled right after show, so the user can type at
        // once.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Opens the artwork menu for one song, keyed by its id; the search query uses the album, or
     * the display name when the album is empty. Example: id 42, empty album, display name
     * Track.mp3 gives image name 42 and query album Track.mp3, and a reset there removes
     * img/ext_42.png.
     */
    private static void openAlbumArtwork(AudioData audio, Activity activity, View anchor, LocalCallback callback, View v) {
        String name;
        if (!TextUtils.isEmpty(audio.getAlbum())) {
            name = audio.getAlbum();
        } else {
            name = audio.getDisplayName();
        }
        String query = "album " + name;
        showArtworkPopup(activity, audio.getId() + "", query, anchor, callback);
    }

    /**
     * Opens the artwork menu for an artist (type 2) or album (type 3) group, with the image name
     * prefixed by that kind; any other type does nothing. Example: album group Blue gives image
     * name album_Blue and query album Blue, which showArtworkPopup maps to img/ext_album_Blue.png
     * under the app's files folder.
     */
    private static void openItemArtwork(MediaGroup group, Activity activity, View anchor, ItemCallback callback, View v) {
        String query;
        if (group.getType() == 2) {
            query = "artist " + group.getName();
            showArtworkPopup(activity, "artist_" + group.getName(), query, anchor, callback);
        } else if (group.getType() == 3) {
            query = "album " + group.getName();
            showArtworkPopup(activity, "album_" + group.getName(), query, anchor, callback);
        }
    }

    /**
     * Shows the menu for one song, covering artwork, the favorite heart, playlists, the play
     * queue, information, ringtone, share, delete and the go-to rows. With showDelete true the
     * delete row hands deletion to callback.onDelete; otherwise this code confirms, deletes the
     * MediaStore row and the file itself, then calls onDeleted. Most handlers close the shared
     * popup first; the heart leaves it open, and the artwork row replaces it with the artwork
     * menu.
     */
    public static void showLocalPopup(final Activity activity, AudioData audio, View anchor, LocalCallback callback, boolean showDelete) {
        // A showing popup is dismissed before the new one is built; its dismiss listener posts the
        // close event, which therefore comes before this popup's open event.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_local, null);

        final ImageView ivLove = (ImageView) mPopupLayout.findViewById(R.id.view_popup_window_local_love_iv);
        final TextViewExt tvTitle = (TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_local_tvName);
        final AudioData data = audio;
        // getFavoriteIds returns the favorite song ids as one string joined by the separator split
        // on below, and membership is a string comparison of the song id. Example: a string
        // holding 12 and 40 splits into the entries 12 and 40, so song 40 gets the filled heart.
        // An empty or null string means no favorites at all, so the outlined heart is shown.
        String listId = app.database.playlistDao().getFavoriteIds();
        if (!TextUtils.isEmpty(listId)) {
            final String[] listID = listId.split("¥¥");

            final List<String> list = Arrays.asList(listID);
            String id = data.getId() + "";
            if (list.contains(id)) {
                ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
            } else {
                ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
            }
        } else {
            ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
        }
        tvTitle.setText(data.getDisplayName());
        // The layout fills the screen, so a tap on its background, outside any action row, closes
        // the popup.
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        //on artwork
        mPopupLayout.findViewById(R.id.view_popup_window_local_artwork).setOnClickListener(v -> {
            openAlbumArtwork(data, activity, anchor, callback, v);
        });

        // Toggles the song in the favorite playlist, found by matching its name against the
        // playlist_name_favorite string. The id string is read again on each tap rather than
        // reused from when the popup opened, so the direction of the toggle follows what is stored
        // at that moment. The popup stays open; only the heart icon and a toast change, so the
        // user can tap again to undo.
        mPopupLayout.findViewById(R.id.view_popup_window_local_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String listId = app.database.playlistDao().getFavoriteIds();
                if (!TextUtils.isEmpty(listId)) {
                    final String[] listID = listId.split("¥¥");
                    final List<String> list = Arrays.asList(listID);

                    // The id is compared as text, so song 40 matches the entry 40 but not 400.
                    if (list.contains(data.getId() + "")) {
                        // Only the first playlist with that name is changed; when none matches,
                        // nothing is stored, yet the toast and icon still change.
                        for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
                            if (playlist.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
                                playlist.removeSong(data.getId());
                                break;
                            }
                        }

                        Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg_remove),
                                Toast.LENGTH_SHORT).show();
                        ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                    } else {
                        //add to
                        for (Playlist p : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
                            if (p.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
                                p.addSong(data.getId());
                                break;
                            }
                        }

                        Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg),
                                Toast.LENGTH_SHORT).show();
                        ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                    }

                } else {
                    // With no stored favorites the song cannot be in the list, so this path only
                    // adds.
                    for (Playlist playlist : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
                        if (playlist.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
                            playlist.addSong(data.getId());
                            break;
                        }
                    }

                    Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg),
                            Toast.LENGTH_SHORT).show();

                    ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                }
            }
        });


        // Lists the user playlists in a cancelable dialog; the tapped row adds just this one song
        // to that playlist.
        mPopupLayout.findViewById(R.id.view_popup_window_local_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setAdapter(new ArrayAdapter<>(activity,
                                R.layout.select_dialog_item_material,
                                Playlist.getUserPlaylists(null, activity, false)
                        )
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // getUserPlaylists is called again at tap time, and the size check
                                // drops an index past the end of the fresh list instead of
                                // throwing.
                                if (Playlist.getUserPlaylists(null, activity, false).size() > i) {
                                    Playlist pl = Playlist.getUserPlaylists(null, activity, false).get(i);

                                    pl.addSong(data.getId());

                                    Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + pl.name, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // Cancelable, so back or an outside tap closes the list without adding anything.
                builder.setCancelable(true);
                // 3. Get the AlertDialog from create()
                final androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Appends the song to the end of the current queue and passes the old queue position back
        // to setQueue. Example: queue 5, 8, 9 at position 1 plus song 12 gives 5, 8, 9, 12 at
        // position 1. An empty queue only shows the fail toast; a null queue throws inside the try
        // and the empty catch drops it, so no toast appears.
        mPopupLayout.findViewById(R.id.view_popup_window_local_add_playling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // The queue length is read again on each loop pass; the last slot, whose index
                    // equals the old length, takes the new song id.
                    if (PlaybackController.getQueue().length > 0) {
                        long[] songIds = new long[PlaybackController.getQueue().length + 1];
                        for (int i = 0; i < songIds.length; i++) {
                            if (i < PlaybackController.getQueue().length) {
                                songIds[i] = PlaybackController.getQueue()[i];
                            } else {
                                songIds[i] = data.getId();
                            }
                        }
                        PlaybackController.setQueue(activity, songIds, PlaybackController.getQueuePosition());

                        Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_done), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Inserts the song right after the current queue position, so it plays next. Example:
        // queue 5, 8, 9 at position 1 plus song 12 gives 5, 8, 12, 9, still at position 1. A null
        // or empty queue shows the fail toast instead of inserting.
        mPopupLayout.findViewById(R.id.view_popup_window_local_add_playnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    if (PlaybackController.getQueue() != null && PlaybackController.getQueue().length > 0) {
                        { //add data to playing queue
                            ArrayList<Long> listIdFromQueue = new ArrayList<>();
                            for (long idFromQueue : PlaybackController.getQueue()) {
                                listIdFromQueue.add(idFromQueue);
                            }
                            // ArrayList.add accepts an index equal to the size, so a position on
                            // the last entry appends, and position -1 inserts at the front; a
                            // position further out throws and the catch hides it.
                            listIdFromQueue.add(PlaybackController.getQueuePosition() + 1, data.getId());
                            long[] songIds = new long[listIdFromQueue.size()];
                            for (int i = 0; i < songIds.length; i++) {
                                songIds[i] = listIdFromQueue.get(i);
                            }
                            PlaybackController.setQueue(activity, songIds, PlaybackController.getQueuePosition());

                            Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_done), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_local_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent intent = new Intent(activity, InformationActivity.class);
                intent.putExtra("id", data.getId());
                activity.startActivity(intent);
            }
        });
        // Sets this song as the phone ringtone by copying it to shared storage, inserting the copy
        // into MediaStore and writing the ringtone setting. From API level M on, writing system
        // settings needs the user's grant, so without it a dialog offers the app's write-settings
        // screen and the handler returns without changing anything.
        mPopupLayout.findViewById(R.id.view_popup_window_local_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // canWrite is asked on every tap, so a grant given in system settings counts
                    // on the next tap.
                    if (!Settings.System.canWrite(activity)) {
                        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.request_permission_title));
                        builder.setMessage(activity.getString(R.string.request_permission_msg));
                        // Add the buttons
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system write-settings screen for this package only;
                                // the ringtone is not set afterwards, and the user has to tap the
                                // row again once granted.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        });
                        // Set other dialog properties
                        // 3. Get the AlertDialog from create()
                        builder.setCancelable(false);

                        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    }
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.ringtone_title));
                builder.setMessage(activity.getString(R.string.ringtone_msg));
                // Add the buttons
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                // Runs only after the user confirms. Any exception the inner blocks do not catch
                // ends in the outer catch with no message and no toast.
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            File ringtoneDir;
                            // The folder myRingtonFolder/Audio under external storage is created
                            // on first use, with any missing parents.
                            ringtoneDir = new File(Environment.getExternalStorageDirectory(),
                                    "/myRingtonFolder/Audio/");
                            if (!ringtoneDir.exists()) {
                                ringtoneDir.mkdirs();
                            }

                            // The same folder as ringtoneDir, built again as a string; the extra
                            // slash added below is collapsed by java.io.File.
                            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myRingtonFolder/Audio/";

                            // Random().nextInt() can be any int, negative included, so names are
                            // the app name followed by something like 1234 or -1234 and then .mp3;
                            // FileOutputStream overwrites a file that already has the same name.
                            File newSoundFile = new File(dir + "/", activity.getString(R.string.app_name) + new Random().nextInt() + ".mp3");

                            // If the copy fails, the partial file is removed and the ringtone is
                            // not set.
                            try {
                                // Copies in 1024-byte blocks; read returns -1 only at end of
                                // stream, so a zero-byte source gives an empty copy that is still
                                // inserted.
                                InputStream in = new FileInputStream(new File(data.getData()));
                                byte[] buf = new byte[1024];
                                OutputStream out = new FileOutputStream(newSoundFile);
                                int len = in.read(buf);
                                while (len != -1) {
                                    out.write(buf, 0, len);
                                    len = in.read(buf);
                                }
                                out.close();
                            } catch (IOException e) {
                                Logger.error("error copy ring tone: " + e.getMessage());
                                //noinspection ResultOfMethodCallIgnored
                                newSoundFile.delete();
                                return;
                            }

                            // Insert the copy into the media database and set it as the ringtone
                            ContentValues ringtoneValues = new ContentValues();
                            // The new row points at the copy's path and is flagged as ringtone and
                            // notification sound but not as alarm or music; MIME_TYPE takes the
                            // song's codec value as it stands, and SIZE is read from the finished
                            // copy.
                            ringtoneValues.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
                            ringtoneValues.put(MediaStore.MediaColumns.TITLE, data.getDisplayName());
                            ringtoneValues.put(MediaStore.MediaColumns.MIME_TYPE, data.getCodec());
                            ringtoneValues.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
                            ringtoneValues.put(MediaStore.Audio.AudioColumns.ARTIST, data.getArtist());
                            ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                            ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                            ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                            ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                            // The content table is chosen by getContentUriForPath from the source
                            // song's path, not from the copy's path.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(data.getData());
                            Uri newUri = activity.getContentResolver().insert(uri, ringtoneValues);
                            try {
                                // Both the RingtoneManager default and the Settings.System value
                                // are written. If insert returned null, newUri.toString() throws
                                // and the Throwable catch logs it, so no success toast appears.
                                RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
                                Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE,
                                        newUri.toString());
                                // Shown only after both settings calls returned without throwing.
                                Toast.makeText(activity, activity.getString(R.string.ringtone_successful), Toast.LENGTH_SHORT).show();
                            } catch (Throwable t) {
                                Logger.error("error set ring tone: " + t.getMessage());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // Set other dialog properties
                // 3. Get the AlertDialog from create()
                builder.setCancelable(false);

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Shares the song's MediaStore content URI, not a file URI, with a MIME type guessed from
        // the file name's extension.
        mPopupLayout.findViewById(R.id.view_popup_window_local_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // Share only goes ahead when the path still exists on disk; nothing happens
                    // otherwise, and any exception is dropped.
                    File file = new File(data.getData());
                    if (file.exists()) {
                        ShareCompat.IntentBuilder.from(activity)
                                .setStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data.getId()))
                                .setType(URLConnection.guessContentTypeFromName(file.getName()))
                                .startChooser();
                    }
                } catch (Exception e) {

                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_local_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // With showDelete true, deletion is left to callback.onDelete and nothing is
                // removed here; with a null callback the tap only closes the popup.
                if (showDelete) {
                    if (callback != null) {
                        callback.onDelete();
                    }
                } else {
                    // Non-cancelable yes/no confirmation; no does nothing, yes runs the full
                    // delete sequence below.
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
                    builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
                    // Add the buttons
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes the MediaStore row first. When that throws, API level R and
                            // later build a system delete request for the URI, while Q takes the
                            // action carried by a RecoverableSecurityException; earlier levels, or
                            // another exception type on Q, get no request and go straight on to
                            // the file.
                            PendingIntent pendingIntent = null;
                            Uri uri = null;
                            try {
                                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, data.getId());
                                // Delete the row from MediaStore
                                activity.getContentResolver().delete(uri, null, null);
                            } catch (Exception e) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ArrayList<Uri> collection = new ArrayList<Uri>();
                                    collection.add(uri);
                                    pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), collection);
                                }
                                // Show dialog to user if exception is RecoverableSecurityException
                                // for scoped storage.
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (e instanceof RecoverableSecurityException) {
                                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                                        pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
                                    }
                                }
                                // The request is only launched, with its outcome sent to the
                                // activity under request code BaseImageActivity.requestCamera; the
                                // steps below run at once without waiting for the user's answer.
                                if (pendingIntent != null) {
                                    IntentSender sender = pendingIntent.getIntentSender();
                                    try {
                                        activity.startIntentSenderForResult(sender, BaseImageActivity.requestCamera, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException er) {
                                        Logger.exception("delete 1", e);
                                    }
                                }
                            }
                            // The file is deleted through its canonical path, then through the
                            // plain path if it still exists; any error here is dropped so the
                            // cache update and callbacks below still run.
                            try {
                                File file = new File(data.getData());
                                if (file.exists()) {
                                    file.getCanonicalFile().delete();
                                }
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                            }

                            // DataHolderNew.delete, onDeleted and the event below all run even
                            // when the row or the file deletion above failed.
                            DataHolderNew.delete(data);

                            if (callback != null) {
                                callback.onDeleted();
                            }

                            // action_gen_new_data is posted on EventBus after the callback, for
                            // any subscriber that holds media lists.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_gen_new_data"));

                        }
                    });
                    // Set other dialog properties
                    // 3. Get the AlertDialog from create()
                    builder.setCancelable(false);

                    final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_local_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Opens ListMusicActivity with type 1 and the song's parent folder path; a path with no
        // parent passes a null name.
        mPopupLayout.findViewById(R.id.view_popup_window_local_go_to_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent(activity, ListMusicActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("name", new File(data.getData()).getParent());
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Type 3 with the album name; a song with no album passes whatever getAlbum returns.
        mPopupLayout.findViewById(R.id.view_popup_window_local_go_to_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent(activity, ListMusicActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("name", data.getAlbum());
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Full screen in both directions, centered on the anchor's window; anchor only supplies
        // the window to attach to, not a position.
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Registered after showAtLocation; the close event is posted for every dismissal of this
        // window, whether from a handler, dismissPopup or a newer popup replacing it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * The same group menu, with the favorite row left visible when a favorite playlist of the
     * matching id exists.
     */
    public static void showItemPopup(Activity activity, MediaGroup group, View anchor, ItemCallback callback) {
        showGroupPopup(false, activity, group, anchor, callback);
    }

    /**
     * Menu for a whole video folder: play from its first item, share all its videos at once, or
     * delete every video whose file sits directly in the folder. Play replaces the app-wide entry
     * list with the folder's items and then starts VideoActivity with position 0.
     */
    public static void showVideoFolderPopup(Activity activity, MediaFolder folder, View anchor, VideoCallback callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_video_home, null);

        final TextViewExt tvTitle = (TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_video_home_tvName);

        tvTitle.setText(folder.getName());

        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Play needs no queue: the folder's items become the whole entry list.
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The shared entry list is cleared and refilled before the activity starts, so
                // position 0 is the folder's first item in that list.
                app.getEntries().clear();
                app.getEntries().addAll(folder.getItems());
                //start video activity
                Intent intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("position", 0);
                activity.startActivity(intent);
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // ACTION_SEND_MULTIPLE with a wildcard type and one MediaStore content URI per
                    // video, in folder order; errors are dropped.
                    Intent builder = new Intent();
                    builder.setAction(Intent.ACTION_SEND_MULTIPLE);
                    builder.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    builder.setType("*/*");


                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for (VideoItem video : folder.getItems()) {
                        imageUris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId()));
                    }
                    builder.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

                    activity.startActivity(builder);

                } catch (Exception e) {
                }
            }
        });
        // Confirmed by a non-cancelable yes/no dialog before anything is removed.
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
                builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Scans every video in MediaStore, newest first by DATE_ADDED, and deletes
                        // those whose parent directory string equals the folder path exactly, so
                        // videos in subfolders are kept. Example: folder /a/b matches /a/b/x.mp4
                        // but not /a/b/c/y.mp4.
                        try {
                            final String[] projection = new String[]{
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.ALBUM,
                                    MediaStore.Video.Media.ARTIST,
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.SIZE,
                                    MediaStore.Video.Media.DATE_ADDED,
                            };
                            // No selection is given, so every video row is read and the folder
                            // filter happens in the loop below.
                            final Cursor cursor = activity.getContentResolver().query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    MediaStore.Video.Media.DATE_ADDED + " DESC"
                            );
                            if (cursor != null) {
                                // The app-wide entry list is emptied as soon as the query returns
                                // a cursor, whether or not any video matches the folder.
                                app.getEntries().clear();
                                if (cursor.moveToFirst()) {
                                    do {
                                        // Indexes follow the projection order: 0 is _ID and 1 is
                                        // DATA, the file path.
                                        final String path = cursor.getString(1);
                                        final File f = new File(path);
                                        final String parent = f.getParent();
                                        // only the videos inside this folder are deleted
                                        if (folder.getPath().equals(parent)) {
                                            Uri uri = null;
                                            PendingIntent pendingIntent = null;
                                            try {
                                                // Each matching video goes through the same steps as
                                                // a single song: the MediaStore row first, then a
                                                // system delete request on R or a
                                                // RecoverableSecurityException action on Q, then the
                                                // file.
                                                long videoId = cursor.getLong(0);
                                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);

                                                // Delete the row from MediaStore
                                                activity.getContentResolver().delete(uri, null, null);
                                            } catch (Exception e) {
                                                Logger.exception("delete", e);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                    ArrayList<Uri> collection = new ArrayList<Uri>();
                                                    collection.add(uri);
                                                    pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), collection);
                                                }
                                                // Show dialog to user if exception is RecoverableSecurityException
                                                // for scoped storage.
                                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    if (e instanceof RecoverableSecurityException) {
                                                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                                                        pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
                                                    }
                                                }

                                                // A separate request is launched for each video
                                                // whose row delete threw, each with the same request
                                                // code.
                                                if (pendingIntent != null) {
                                                    IntentSender sender = pendingIntent.getIntentSender();
                                                    try {
                                                        activity.startIntentSenderForResult(sender, BaseImageActivity.requestCamera, null, 0, 0, 0);
                                                    } catch (IntentSender.SendIntentException er) {
                                                        Logger.exception("delete 1", e);
                                                    }
                                                }
                                            }
                                            // The path is read from the cursor again, and removal
                                            // errors per file are dropped so the scan goes on.
                                            try {
                                                File file = new File(cursor.getString(1));
                                                if (file.exists()) {
                                                    file.getCanonicalFile().delete();
                                                }
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                        } catch (final Exception ignored) {
                        }
                        // Posted, and reported to the callback, after the scan, also when the
                        // query or a delete threw.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_gen_new_data"));

                        if (callback != null) {
                            callback.onDeleted();
                        }
                    }
                });
                // Set other dialog properties
                // 3. Get the AlertDialog from create()
                builder.setCancelable(false);

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Menu for a single video, reusing the folder layout with the play row relabelled Popup: it
     * starts OverlayService for this video, shares it, or deletes it.
     */
    public static void showVideoPopup(Activity activity, VideoItem video, View anchor, VideoCallback callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_video_home, null);

        final TextViewExt tvTitle = (TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_video_home_tvName);

        tvTitle.setText(video.getName());

        // A tap on the full-screen background closes the popup, as in the other menus.
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        ((TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_video_home_play_tv)).setText("Popup");

        mPopupLayout.findViewById(R.id.view_popup_window_video_home_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                //check overlay permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //If the draw over permission is not available, ask for it.
                    if (Settings.canDrawOverlays(activity)) {
                        // From API level M on the service starts only with the draw-over-apps
                        // grant; without it RequestDrawPermission opens and nothing plays. Below M
                        // no grant is checked.
                        Logger.info("start service overlay");
                        // The video is found in the app-wide entry list by indexOf, which uses
                        // equals; when it is not there (index -1) nothing starts. position carries
                        // that index and current starts at 0.
                        int index = app.getEntries().indexOf(video);
                        if (index >= 0) {
                            Intent intent = new Intent(activity, OverlayService.class);
                            intent.putExtra("position", index);
                            intent.putExtra("current", 0);
                            activity.startService(intent);
                        }
                    } else {
                        Intent intent = new Intent(activity, RequestDrawPermission.class);
                        activity.startActivity(intent);
                    }
                } else {
                    Logger.info("start service overlay");
                    int index = app.getEntries().indexOf(video);
                    if (index >= 0) {
                        Intent intent = new Intent(activity, OverlayService.class);
                        intent.putExtra("position", index);
                        intent.putExtra("current", 0);
                        activity.startService(intent);
                    }
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // The MIME type is guessed from the video name, so a name without a known
                    // extension gives a null type.
                    ShareCompat.IntentBuilder.from(activity)
                            .setStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId()))
                            .setType(URLConnection.guessContentTypeFromName(video.getName()))
                            .startChooser();
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
                builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Same delete order as for a song, but the file path comes from getPath
                        // and no DataHolderNew entry is touched here; the event and onDeleted
                        // follow even if something threw.
                        try {
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId());
                            PendingIntent pendingIntent = null;
                            try {
                                // Delete the row from MediaStore
                                activity.getContentResolver().delete(uri, null, null);
                            } catch (Exception e) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ArrayList<Uri> collection = new ArrayList<Uri>();
                                    collection.add(uri);
                                    pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), collection);
                                }
                                // Show dialog to user if exception is RecoverableSecurityException
                                // for scoped storage.
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (e instanceof RecoverableSecurityException) {
                                        RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                                        pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
                                    }
                                }

                                if (pendingIntent != null) {
                                    IntentSender sender = pendingIntent.getIntentSender();
                                    try {
                                        activity.startIntentSenderForResult(sender, BaseImageActivity.requestCamera, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException er) {
                                        Logger.exception("delete 1", e);
                                    }
                                }
                            }
                            File file = new File(video.getPath());
                            if (file.exists()) {
                                file.getCanonicalFile().delete();
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_gen_new_data"));

                        if (callback != null) {
                            callback.onDeleted();
                        }
                    }
                });
                // Set other dialog properties
                // 3. Get the AlertDialog from create()
                builder.setCancelable(false);

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_video_home_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Menu for one history entry: delete it at once, or clear the whole history after a yes/no
     * dialog; each reports to the callback.
     */
    public static void showHistoryPopup(Activity activity, HistoryItem item, View anchor, HistoryCallback callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_history, null);

        final TextViewExt tvTitle = (TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_history_tvName);

        // The title comes from getDisplayName as it stands.
        tvTitle.setText(item.getDisplayName());

        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Removed straight away with no confirmation, unlike clear all.
                app.database.historyDao().delete(item);

                if (callback != null) {
                    callback.onDelete();
                }
            }
        });

        mPopupLayout.findViewById(R.id.view_popup_window_history_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Clear all asks first with a non-cancelable yes/no dialog.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
                builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // clear runs only after yes, and onClearAll follows it.
                        app.database.historyDao().clear();
                        if (callback != null) {
                            callback.onClearAll();
                        }
                    }
                });
                // Set other dialog properties
                // 3. Get the AlertDialog from create()
                builder.setCancelable(false);

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_history_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Menu for a group of songs, where types 1, 2 and 3 select folder, artist and album handling.
     * It offers artwork (artist and album only), share, a favorite toggle, play, append to the
     * queue, add to or create a playlist, and delete. With hideFavInfo true, or when no cached
     * playlist has the matching favorite id, the favorite row is hidden.
     */
    public static void showGroupPopup(boolean hideFavInfo, Activity activity, MediaGroup group, View anchor, ItemCallback callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_item234, null);

        //check show artwork view
        if (group.getType() == 2 || group.getType() == 3) {
            // Only artist (2) and album (3) groups get the artwork row; its tap goes through
            // openItemArtwork, which replaces the shared popup with the artwork menu.
            mPopupLayout.findViewById(R.id.view_popup_window_item234_artwork).setVisibility(View.VISIBLE);
            mPopupLayout.findViewById(R.id.view_popup_window_item234_artwork).setOnClickListener(v -> {
                openItemArtwork(group, activity, anchor, callback, v);
            });
        } else {
            mPopupLayout.findViewById(R.id.view_popup_window_item234_artwork).setVisibility(View.GONE);
        }

        mPopupLayout.findViewById(R.id.view_popup_window_item234_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent builder = new Intent();
                    builder.setAction(Intent.ACTION_SEND_MULTIPLE);
                    builder.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    builder.setType("*/*");

                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    // One MediaStore audio content URI per song, in group order, sent with
                    // ACTION_SEND_MULTIPLE and a wildcard type.
                    for (AudioData audio : group.getSongs()) {
                        imageUris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId()));
                    }
                    builder.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

                    activity.startActivity(builder);
                } catch (Exception e) {
                }
            }
        });

        final TextViewExt tvTitle = (TextViewExt) mPopupLayout.findViewById(R.id.view_popup_window_item234_tvName);
        final LinearLayout llLove = (LinearLayout) mPopupLayout.findViewById(R.id.view_popup_window_item234_love);
        final ImageView ivLove = (ImageView) mPopupLayout.findViewById(R.id.view_popup_window_item234_love_iv);
        // favourite playlist ids: -3 folders, -1 artists, -2 albums
        long idFav;
        // Any type other than 1 or 2 falls to -2, so an unexpected type is treated like an album.
        if (group.getType() == 1) {
            idFav = -3;
        } else if (group.getType() == 2) {
            idFav = -1;
        } else {
            idFav = -2;
        }
        // The cached playlists are scanned for the favorite playlist with that negative id; when
        // none exists the row is hidden below.
        Playlist pFav = null;
        for (Playlist p : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
            if (p.getId() == idFav) {
                pFav = p;
                break;
            }
        }
        if (pFav != null) {
            if (!hideFavInfo) {
                // Only the group name is passed to hasExtItem, not the group itself.
                if (pFav.hasExtItem(activity, group.getName())) {
                    ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                } else {
                    ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                }
                // The row is shown only on this path; every other path hides it.
                llLove.setVisibility(View.VISIBLE);
                final long finalIdFav = idFav;
                llLove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The favorite playlist is looked up again on each tap, so one removed
                        // from the cache since the popup opened makes the tap do nothing.
                        // Otherwise the stored state and the icon are flipped together, and the
                        // popup stays open.
                        long typeId;
                        if (group.getType() == 1) {
                            typeId = -3;
                        } else if (group.getType() == 2) {
                            typeId = -1;
                        } else {
                            typeId = -2;
                        }
                        Playlist p = null;
                        for (Playlist p2 : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
                            if (p2.getId() == typeId) {
                                p = p2;
                                break;
                            }
                        }
                        // A null p skips both the change and the callback.
                        if (p != null) {
                            if (p.hasExtItem(activity, group.getName())) {
                                ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                                p.removeExtItem(activity, group.getName());

                                // finalIdFav picks the toast wording: -1 artist, -2 album,
                                // anything else folder.
                                if (finalIdFav == -1) {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_remove_artist), Toast.LENGTH_SHORT).show();
                                } else if (finalIdFav == -2) {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_remove_album), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_remove_folder), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                                p.addExtItem(activity, group.getName());

                                if (finalIdFav == -1) {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_add_artist), Toast.LENGTH_SHORT).show();
                                } else if (finalIdFav == -2) {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_add_album), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.list_item234_popup_love_msg_add_folder), Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Called after every toggle in either direction, never when no
                            // favorite playlist is found.
                            if (callback != null) {
                                callback.onFavoriteChanged();
                            }
                        }
                    }
                });
            } else {
                llLove.setVisibility(View.GONE);
            }
        } else {
            llLove.setVisibility(View.GONE);
        }


        tvTitle.setText(group.getName());
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_item234_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // Every song in the group is played from index 0, and the group is saved as
                    // the current folder. An empty group makes songIds[0] throw after playAll has
                    // already been called, and the catch swallows it, so the current song is not
                    // saved.
                    long[] songIds = new long[group.getSongs().size()];
                    for (int i = 0; i < songIds.length; i++) {
                        songIds[i] = group.getSongs().get(i).getId();
                    }
                    PlaybackController.playFromList(activity, songIds, 0);
                    //save current folder
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    setting.setCurrentFolderType(group.getType());
                    setting.setCurrentFolderName(group.getName());
                    setting.setCurrentSong(songIds[0]);
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_item234_add_playing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    // Builds the current queue followed by the group's songs. Example: queue 5, 8
                    // and songs 20, 21 give 5, 8, 20, 21; index 2 reads song 0 of the group. An
                    // empty queue is not refused here, so the group alone becomes the queue; a
                    // null queue throws and the catch drops it.
                    long[] songIds = new long[group.getSongs().size() + PlaybackController.getQueue().length];
                    for (int i = 0; i < songIds.length; i++) {
                        if (i < PlaybackController.getQueue().length) {
                            songIds[i] = PlaybackController.getQueue()[i];
                        } else {
                            songIds[i] = group.getSongs().get(i - PlaybackController.getQueue().length).getId();
                        }
                    }

                    // Appending never moves earlier entries, so passing the old position keeps it
                    // on the same song id.
                    PlaybackController.setQueue(activity, songIds, PlaybackController.getQueuePosition());

                    Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_done), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                }
            }
        });
        // AddToPlaylistClick closes the popup and shows the playlist list; a pick adds all the
        // group's songs.
        mPopupLayout.findViewById(R.id.view_popup_window_item234_add_playlist).setOnClickListener(new AddToPlaylistClick(activity, group));
        mPopupLayout.findViewById(R.id.view_popup_window_item234_create_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The create dialog receives the group's song list itself, and its Ok handler adds
                // every id in it to the new playlist.
                MediaPopups.showCreatePlaylistDialog(activity, group.getSongs());
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_item234_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
                builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
                // Add the buttons
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On API level R and later one system delete request covers every song of
                        // the group, and no file is touched here; the user's answer is not awaited
                        // before the cache update and event below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ArrayList<Uri> collection = new ArrayList<Uri>();
                            for (AudioData audio : group.getSongs()) {
                                collection.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId()));
                            }

                            // createDeleteRequest gets the whole list at once, so a single request
                            // covers the group.
                            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(), collection);
                            try {
                                IntentSender sender = pi.getIntentSender();
                                activity.startIntentSenderForResult(sender, BaseImageActivity.requestCamera, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException error) {
                                Logger.exception("delete 1", error);
                            }
                        } else {
                            // Below R each song is deleted in turn: row, then on failure a
                            // RecoverableSecurityException action on Q, then the file, with errors
                            // per song dropped so the loop goes on.
                            for (AudioData audio : group.getSongs()) {
                                Uri uri = null;
                                PendingIntent pendingIntent = null;
                                try {
                                    uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
                                    // Delete the row from MediaStore
                                    activity.getContentResolver().delete(uri, null, null);
                                } catch (Exception e) {
                                    Logger.exception("delete", e);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        ArrayList<Uri> collection = new ArrayList<Uri>();
                                        collection.add(uri);
                                        pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), collection);
                                    }
                                    // Show dialog to user if exception is RecoverableSecurityException
                                    // for scoped storage.
                                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (e instanceof RecoverableSecurityException) {
                                            RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) e;
                                            pendingIntent = recoverableSecurityException.getUserAction().getActionIntent();
                                        }
                                    }

                                    if (pendingIntent != null) {
                                        IntentSender sender = pendingIntent.getIntentSender();
                                        try {
                                            activity.startIntentSenderForResult(sender, BaseImageActivity.requestCamera, null, 0, 0, 0);
                                        } catch (IntentSender.SendIntentException er) {
                                            Logger.exception("delete 1", er);
                                        }
                                    }
                                }

                                try {
                                    File file = new File(audio.getData());
                                    if (file.exists()) {
                                        file.getCanonicalFile().delete();
                                    }
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // DataHolderNew.delete gets the whole group, and the event and onDelete
                        // follow on every path, whether or not a system request was accepted.
                        DataHolderNew.delete(group);


                        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_gen_new_data"));

                        if (callback != null) {
                            callback.onDelete();
                        }
                    }
                });
                // Set other dialog properties
                // 3. Get the AlertDialog from create()
                builder.setCancelable(false);

                final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_item234_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Menu for a playlist: play, append to the queue, add songs through the callback, rename and
     * delete. Playlists with id 1, -1, -2 or -3 lose rename and delete, and the three negative ids
     * also get add wording for artists, albums or folders. For -1, -2 and -3, play and append
     * build the song list from stored names instead of stored song ids.
     */
    public static void showPlaylistPopup(boolean hideRename, Activity activity, Playlist playlist, View anchor, PlaylistCallback callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View mPopupLayout = mInflater.inflate(R.layout.view_popup_window_playlist, null);

        TextView tvAdd = (TextView) mPopupLayout.findViewById(R.id.view_popup_window_playlist_add_tv);

        LinearLayout llRename = (LinearLayout) mPopupLayout.findViewById(R.id.view_popup_window_playlist_rename);
        LinearLayout llDelete = (LinearLayout) mPopupLayout.findViewById(R.id.view_popup_window_playlist_delete);
        // The add row reads list_playlist_popup_add by default; the negative ids replace it below.
        tvAdd.setText(activity.getString(R.string.list_playlist_popup_add));
        if (playlist.getId() == 1 || playlist.getId() == -1 || playlist.getId() == -2 || playlist.getId() == -3) {
            llRename.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);

            if (playlist.getId() == -1) {
                tvAdd.setText(activity.getString(R.string.list_playlist_popup_add_artist));
            } else if (playlist.getId() == -2) {
                tvAdd.setText(activity.getString(R.string.list_playlist_popup_add_album));
            } else if (playlist.getId() == -3) {
                tvAdd.setText(activity.getString(R.string.list_playlist_popup_add_folder));
            }
        } else {
            llRename.setVisibility(View.VISIBLE);
            llDelete.setVisibility(View.VISIBLE);
        }
        // hideRename hides the rename row even for ordinary playlists; delete keeps the visibility
        // set above.
        if (hideRename) {
            llRename.setVisibility(View.GONE);
        }
        mPopupLayout.findViewById(R.id.view_popup_window_playlist_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // For -1, -2 and -3 the stored names are matched against the keys of
                    // DataHolderNew's artist, album or folder map, and every song under a matching
                    // key is played. HashMap iteration order is not defined, so the groups may
                    // come in any order, while songs within one group keep their list order.
                    // Example: names Blue and Red pick both entries and join their songs into one
                    // list.
                    if (playlist.getId() == -1 || playlist.getId() == -2 || playlist.getId() == -3) {
                        ArrayList<String> processedNames = playlist.getExtItemNames(activity);
                        HashMap<String, ArrayList<AudioData>> items = (playlist.getId() == -1) ? DataHolderNew.getListMusicByArtist()
                                : (playlist.getId() == -2) ? DataHolderNew.getListMusicByAlbum()
                                : DataHolderNew.getListMusicByFolder();
                        ArrayList<AudioData> entries = new ArrayList<>();
                        for (Map.Entry<String, ArrayList<AudioData>> item : items.entrySet()) {
                            if (processedNames.contains(item.getKey())) {
                                entries.addAll(item.getValue());
                            }
                        }
                        long[] songIds = new long[entries.size()];
                        for (int i = 0; i < songIds.length; i++) {
                            songIds[i] = entries.get(i).getId();
                        }

                        PlaybackController.playFromList(activity, songIds, 0);
                    } else {
                        // Ordinary playlists play their stored id array from index 0.
                        PlaybackController.playFromList(activity, playlist.getSongIdArray(), 0);
                    }
                    //save current folder
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    // Type 0 with the playlist id as the folder name, where groups store their own
                    // type and name.
                    setting.setCurrentFolderType(0);
                    setting.setCurrentFolderName(playlist.getId() + "");
                    // An empty song id array makes index 0 throw after playback has been asked to
                    // start; the catch drops it and the current song is not saved.
                    setting.setCurrentSong(playlist.getSongIdArray()[0]);
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_playlist_add_playing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {

                    // A null or empty queue only shows the fail toast; nothing is appended.
                    if (PlaybackController.getQueue() != null && PlaybackController.getQueue().length > 0) {
                        if (playlist.getId() == -1 || playlist.getId() == -2 || playlist.getId() == -3) {
                            ArrayList<String> processedNames = playlist.getExtItemNames(activity);
                            HashMap<String, ArrayList<AudioData>> items = (playlist.getId() == -1) ? DataHolderNew.getListMusicByArtist()
                                    : (playlist.getId() == -2) ? DataHolderNew.getListMusicByAlbum()
                                    : DataHolderNew.getListMusicByFolder();
                            ArrayList<AudioData> entries = new ArrayList<>();
                            for (Map.Entry<String, ArrayList<AudioData>> item : items.entrySet()) {
                                if (processedNames.contains(item.getKey())) {
                                    entries.addAll(item.getValue());
                                }
                            }

                            // Queue first, then the gathered songs, at the unchanged queue
                            // position. Example: queue 5 and gathered songs 20, 21 give 5, 20, 21.
                            long[] songIds = new long[entries.size() + PlaybackController.getQueue().length];
                            for (int i = 0; i < songIds.length; i++) {
                                if (i < PlaybackController.getQueue().length) {
                                    songIds[i] = PlaybackController.getQueue()[i];
                                } else {
                                    songIds[i] = entries.get(i - PlaybackController.getQueue().length).getId();
                                }
                            }

                            PlaybackController.setQueue(activity, songIds, PlaybackController.getQueuePosition());
                        } else {
                            // For ordinary playlists the stored song id array is appended as it
                            // is, with no check against songs already queued.
                            long[] songIds = new long[playlist.getSongIdArray().length + PlaybackController.getQueue().length];
                            for (int i = 0; i < songIds.length; i++) {
                                if (i < PlaybackController.getQueue().length) {
                                    songIds[i] = PlaybackController.getQueue()[i];
                                } else {
                                    songIds[i] = playlist.getSongIdArray()[i - PlaybackController.getQueue().length];
                                }
                            }

                            PlaybackController.setQueue(activity, songIds, PlaybackController.getQueuePosition());
                        }

                        Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_done), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.popup_window_toast_add_playing_list_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Unlike most handlers here, a failure is logged with its message.
                    Logger.error("error add playing list: " + e.getMessage());
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_playlist_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (callback != null) {
                    // Passes the playlist id to the caller, which decides how songs get added;
                    // this code adds nothing itself.
                    callback.onAddToPlaylist(playlist.id);
                }
            }
        });
        // Rename is left to the caller entirely; the popup just closes and calls onRename.
        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (callback != null) {
                    callback.onRename();
                }
            }
        });
        // Delete goes through confirmDeletePlaylist, which asks before removing anything.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                confirmDeletePlaylist(playlist, activity, callback);
            }
        });
        ((TextView) mPopupLayout.findViewById(R.id.view_popup_window_playlist_tvName)).setText(playlist.name);
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_playlist_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Menu for changing one artwork image named by imageName: reset removes the stored file,
     * internet opens PickFromInternetArtwork with query as q, and local opens the system image
     * picker. callback is taken as Object and may be a LocalCallback, an ItemCallback, or null.
     */
    public static void showArtworkPopup(Activity activity, String imageName, String query, View anchor, Object callback) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Inflated with no parent, so the root's own layout parameters are not applied; the
        // PopupWindow size sets it to full screen.
        final View mPopupLayout = activity.getLayoutInflater().inflate(R.layout.view_popup_window_artwork, null);

        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_artwork_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Reset closes the popup, deletes the stored image and tells the callback; nothing is
        // downloaded or picked.
        mPopupLayout.findViewById(R.id.view_popup_window_artwork_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Stored images live under filesDir/img with prefix ext_ and suffix .png; for
                // image name album_Blue this is img/ext_album_Blue.png. A missing file is no
                // problem, as delete then just returns false.
                File directory = new File(activity.getFilesDir().getPath() + "/img/ext_" + imageName + ".png");
                //noinspection ResultOfMethodCallIgnored
                directory.delete();

                // Each interface is checked on its own, so an object implementing both gets
                // onArtworkReset twice, once per check; any other object is ignored.
                if (callback != null) {
                    if (callback instanceof MediaPopups.LocalCallback) {
                        ((MediaPopups.LocalCallback) callback).onArtworkReset();
                    }
                    if (callback instanceof MediaPopups.ItemCallback) {
                        ((MediaPopups.ItemCallback) callback).onArtworkReset();
                    }
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_artwork_internet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The image name is kept in the static BaseImageActivity.imageName before the
                // picker starts, as the result comes back later to the activity under
                // requestPickBase64, away from this code.
                BaseImageActivity.imageName = imageName;

                Intent intent = new Intent(activity, PickFromInternetArtwork.class);
                intent.putExtra("q", query);
                activity.startActivityForResult(intent, BaseImageActivity.requestPickBase64);
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_artwork_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                BaseImageActivity.imageName = imageName;
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), BaseImageActivity.requestPickImage);
            }
        });
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Yes deletes the playlist row, removes the matching entry from the cached playlist list,
     * calls onDelete and posts action_gen_new_data; no does nothing.
     */
    private static void confirmDeletePlaylist(Playlist playlist, Activity activity, PlaylistCallback callback) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.delete_dialog_confirm_title));
        builder.setMessage(activity.getString(R.string.delete_dialog_confirm_msg));
        // Add the buttons
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final App app = (App) activity.getApplication();

                // The database row goes first; the cache is then brought in line.
                app.database.playlistDao().delete(playlist);
                // drop it from the cached playlists too
                for (Playlist p : Playlist.loadAllPlaylists(app.database.playlistDao(), activity)) {
                    if (p.getId() == playlist.getId()) {
                        // The list is fetched again for the remove. When both calls return the
                        // same list, the break right after remove stops the for-each before its
                        // iterator advances, which would otherwise throw
                        // ConcurrentModificationException.
                        Playlist.loadAllPlaylists(app.database.playlistDao(), activity).remove(p);
                        break;
                    }
                }

                if (callback != null) {
                    callback.onDelete();
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_gen_new_data"));
            }
        });
        // Set other dialog properties
        // 3. Get the AlertDialog from create()
        builder.setCancelable(false);

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This shows the now-playing popup. It acts on app.currentAudio or on
     * PlaybackController.getCurrentAudioId(), not on a song passed in.
     */
    public static void showPlayerPopup(Activity activity, View anchor, LocalCallback callback) {
        // Replaces any showing popup, as the other menus do; the close event of the old one comes
        // first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        final App app = (App) activity.getApplication();
        final LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View mPopupLayout = mInflater.inflate(R.layout.view_popup_window_player, null);


        // Keyed by the current song's id and searched by its album or display name, as in
        // openAlbumArtwork; a null currentAudio throws and is only logged under artwork.
        mPopupLayout.findViewById(R.id.view_popup_window_player_artwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String name;
                    if (!TextUtils.isEmpty(app.currentAudio.getAlbum())) {
                        name = app.currentAudio.getAlbum();
                    } else {
                        name = app.currentAudio.getDisplayName();
                    }
                    String query = "album " + name;
                    showArtworkPopup(activity, app.currentAudio.getId() + "", query, anchor, callback);
                } catch (Exception e) {
                    Logger.exception("artwork", e);
                }
            }
        });
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        //show alarm timer
        mPopupLayout.findViewById(R.id.view_popup_window_player_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The popup is closed first, then AlarmDialog.showAlarmDialog takes over with just
                // the activity.
                AlarmDialog.showAlarmDialog(activity);
            }
        });

        mPopupLayout.findViewById(R.id.view_popup_window_player_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // Shares app.currentAudio, the same way the song menu shares a song; a missing
                    // file does nothing.
                    File file = new File(app.currentAudio.getData());
                    if (file.exists()) {
                        ShareCompat.IntentBuilder.from(activity)
                                .setStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, app.currentAudio.getId()))
                                .setType(URLConnection.guessContentTypeFromName(file.getName()))
                                .startChooser();
                    }
                } catch (Exception e) {

                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Turns the queue into songs by scanning listMusicAllSorted once per queued id, so
                // the cost grows with queue length times library size. Ids not in the library are
                // skipped and repeated ids stay repeated. Example: queue 7, 7, 99 with only 7
                // known gives two copies of song 7, and the create dialog then adds both.
                try {
                    ArrayList<AudioData> songs = new ArrayList<>();
                    for (long id : PlaybackController.getQueue()) {
                        for (AudioData audio : DataHolderNew.listMusicAllSorted) {
                            if (audio.getId() == id) {
                                songs.add(audio);
                                break;
                            }
                        }
                    }
                    showCreatePlaylistDialog(activity, songs);
                } catch (Exception ignored) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_drive_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent intent = new Intent(activity, DriveModeActivity.class);
                activity.startActivity(intent);
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_go_to_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent(activity, ListMusicActivity.class);
                    intent.putExtra("type", 1);
                    // Looks the current id up in DataHolderNew.getListMusicById; an unknown id
                    // gives null, the call on it throws and the catch drops it, so nothing opens.
                    intent.putExtra("name", new File(DataHolderNew.getListMusicById().get(PlaybackController.getCurrentAudioId()).getData()).getParent());
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_go_to_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent(activity, ListMusicActivity.class);
                    intent.putExtra("type", 3);
                    // Same lookup for the album; a song with no album passes whatever getAlbum
                    // returns.
                    intent.putExtra("name", DataHolderNew.getListMusicById().get(PlaybackController.getCurrentAudioId()).getAlbum());
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    Intent intent = new Intent(activity, InformationActivity.class);
                    // Only the current audio id is passed, as in the song menu.
                    intent.putExtra("id", PlaybackController.getCurrentAudioId());
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        mPopupLayout.findViewById(R.id.view_popup_window_player_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Same write-settings check as the song menu; without the grant nothing below
                // runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity)) {
                        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.request_permission_title));
                        builder.setMessage(activity.getString(R.string.request_permission_msg));
                        // Add the buttons
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + activity.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        });
                        // Set other dialog properties
                        // 3. Get the AlertDialog from create()
                        builder.setCancelable(false);

                        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    }
                }

                try {
                    // The song is fetched before the dialog opens; if the current id is not in the
                    // map, data is null and the copy below fails, is logged as a copy error and
                    // returns.
                    AudioData data = DataHolderNew.getListMusicById().get(PlaybackController.getCurrentAudioId());
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.ringtone_title));
                    builder.setMessage(activity.getString(R.string.ringtone_msg));
                    // Add the buttons
                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Unlike the song menu, the copy goes into a subfolder named after
                                // the app, and the file name is just the random int, such as
                                // -1234.mp3.
                                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myRingtonFolder/Audio/" + activity.getString(R.string.app_name) + "/";
                                File ringtoneDir = new File(dir);
                                if (!ringtoneDir.exists()) {
                                    ringtoneDir.mkdirs();
                                }

                                File newSoundFile = new File(dir, new Random().nextInt() + ".mp3");

                                try {
                                    InputStream in = new FileInputStream(new File(data.getData()));
                                    byte[] buf = new byte[1024];
                                    OutputStream out = new FileOutputStream(newSoundFile);
                                    int len = in.read(buf);
                                    while (len != -1) {
                                        out.write(buf, 0, len);
                                        len = in.read(buf);
                                    }
                                    out.close();
                                } catch (Exception e) {
                                    // Catches any Exception here, not only IOException, so a null
                                    // data also lands here and the handler returns.
                                    Logger.error("error copy ring tone: " + e.getMessage());
                                    //noinspection ResultOfMethodCallIgnored
                                    newSoundFile.delete();
                                    return;
                                }

                                // Insert the copy into the media database and set it as the ringtone
                                ContentValues ringtoneValues = new ContentValues();
                                ringtoneValues.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
                                ringtoneValues.put(MediaStore.MediaColumns.TITLE, data.getDisplayName());
                                ringtoneValues.put(MediaStore.MediaColumns.MIME_TYPE, data.getCodec());
                                ringtoneValues.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
                                ringtoneValues.put(MediaStore.Audio.AudioColumns.ARTIST, data.getArtist());
                                ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                                ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                                ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                                ringtoneValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
                                // As in the song menu, the content table follows the source path
                                // and the row is flagged as ringtone and notification sound.
                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(data.getData());
                                Uri newUri = activity.getContentResolver().insert(uri, ringtoneValues);
                                try {
                                    RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);
                                    Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE,
                                            newUri.toString());
                                    Toast.makeText(activity, activity.getString(R.string.ringtone_successful), Toast.LENGTH_SHORT).show();
                                } catch (Throwable t) {
                                    Logger.error("error set ring tone: " + t.getMessage());
                                }
                            } catch (Exception e) {
                                Logger.exception("rington", e);
                            }
                        }
                    });
                    // Set other dialog properties
                    // 3. Get the AlertDialog from create()
                    builder.setCancelable(false);

                    final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
        });
        // Built and shown last, after every listener is set, as in the other menus.
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_close_popup"));
            }
        });
        //open
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent("action_list_file_open_popup"));
    }

    /**
     * Told after a video or video folder menu has run its delete, even if some step failed.
     */
    public interface VideoCallback {
        void onDeleted();
    }

    /**
     * onDelete follows removal of one entry, onClearAll follows a confirmed clear of the whole
     * history.
     */
    public interface HistoryCallback {
        void onDelete();

        void onClearAll();
    }

    /**
     * onAddToPlaylist receives the playlist id from the add row, onRename is called from the
     * rename row, and onDelete comes after the row and cache entry are gone.
     */
    public interface PlaylistCallback {
        void onAddToPlaylist(long playlistId);

        void onRename();

        void onDelete();
    }

    /**
     * onDelete follows a group delete, onArtworkReset follows removal of the stored image through
     * the artwork menu, and onFavoriteChanged follows each favorite toggle.
     */
    public interface ItemCallback {
        void onDelete();

        void onArtworkReset();

        void onFavoriteChanged();
    }

    /**
     * onDelete asks the caller to delete when the song menu was opened with showDelete true;
     * onDeleted reports that this code has already deleted the song; onArtworkReset follows
     * removal of the stored image.
     */
    public interface LocalCallback {
        void onDelete();

        void onDeleted();

        void onArtworkReset();
    }
}
