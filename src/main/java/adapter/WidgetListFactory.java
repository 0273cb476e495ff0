/*
 * Supplies the rows of a home-screen widget list from the playback queue. onDataSetChanged copies
 * the queue's song ids from PlaybackController, and getCount and getViewAt read that copy. Each
 * row looks its id up in DataHolderNew.listMusicById to get a title and an artist.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.media.util.PlaybackController;
import common.PlayerSettings;

/**
 * Rows of the playing queue for the 4x4 widget's list. A tap fills the "position" extra into the
 * widget's action_widget_click_item_lv template, which plays that queue index.
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    /**
     * Starts empty, so the list has no rows before the first onDataSetChanged. It also stays empty
     * whenever the service is not running.
     */
    private long[] queue = new long[0];

    public WidgetListFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        queue = PlaybackController.getQueue();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return queue.length;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // An id with no entry in the map leaves the layout's own texts. The colors and the click
        // intent are still set.
        AudioData audio = DataHolderNew.listMusicById.get(queue[position]);
        if (audio != null) {
            rv.setTextViewText(R.id.widget_list_item_tvTitle, audio.getDisplayName());
            rv.setTextViewText(R.id.widget_list_item_tvArtist, audio.getArtist());
        }
        // Widget themes 0 and 1 have light backgrounds and black text, 2 and 3 white text.
        int color = PlayerSettings.getInstance().getWidgetTheme() % 4 < 2 ? Color.BLACK : Color.WHITE;
        rv.setTextColor(R.id.widget_list_item_tvTitle, color);
        // Keeps the RGB of the title color and sets alpha to 0x80, so the artist text is half
        // transparent: black gives 0x80000000 and white gives 0x80FFFFFF.
        rv.setTextColor(R.id.widget_list_item_tvArtist, (color & 0x00ffffff) | (0x80 << 24));
        rv.setOnClickFillInIntent(R.id.widget_list_item_root, new Intent().putExtra("position", position));
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the queue index, not the song id, so it changes when the queue is reordered;
        // hasStableIds reports that.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
