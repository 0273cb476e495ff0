/*
 * Room entity for one row of the `history` table, keyed by a string id that getAudioData parses as
 * a numeric track id. The matching AudioData from DataHolderNew.listMusicById is cached, and
 * getDisplayName and getTitleKey build on it.
 */
package app.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import util.FileUtils;

@Entity(tableName = "history")
public class HistoryItem {
    @PrimaryKey
    @NonNull
    public String id = "";

    public int state = 0;

    public long time = 0;

    public String data = "";

    public String temp = "";

    @Ignore
    private String titleKey = "";

    @Ignore
    private AudioData audioData = null;

    public HistoryItem() {

    }

    @Ignore
    public HistoryItem(String id, int state, long time, String data, String temp) {
        this.id = id;
        this.state = state;
        this.time = time;
        this.data = data;
        this.temp = temp;
    }

    public AudioData getAudioData() {
        if (audioData == null) {
            // A null lookup result is not cached, so a later call looks the id up again; a
            // non-numeric id throws NumberFormatException.
            audioData = DataHolderNew.listMusicById.get(Long.parseLong(id));
        }
        return audioData;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        // Any failure, such as a non-numeric id or no track for it, falls through to an empty
        // name.
        try {
            AudioData audioData = getAudioData();
            return audioData.getDisplayName();
        } catch (Exception ex) {
        }
        return "";
    }

    public String getTitleKey() {
        // An empty key is recomputed on each call, so a track whose display name is empty gets
        // looked up every time.
        if (TextUtils.isEmpty(titleKey)){
            titleKey = FileUtils.toSortKey(getDisplayName(), true, true);
        }
        return titleKey;
    }

    public long getTime() {
        return time;
    }
}
