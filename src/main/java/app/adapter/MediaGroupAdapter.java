/*
 * Lists media groups (albums, artists or folders), each with a checkbox, so whole groups can be
 * picked at once. Binding chooses the thumbnail by group type. Albums and artists first look for a
 * PNG under the app files directory, then for art in DataHolderNew keyed by the group name, with
 * default art as the error image. Folders get a tinted icon. Tapping the row or its checkbox flips
 * the group's selected flag in the shared list and reports the group and its on-screen coordinates
 * to the GroupSelectListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.setting.DataHolderNew;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.billing.ScreenSize;
import model.MediaGroup;
import artwork.ArtworkUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored by reference from the constructor. Selection toggles write directly into these
     * MediaGroup objects, so the caller sees them.
     */
    private ArrayList<MediaGroup> groups = new ArrayList<>();
    private GroupSelectListener listener;

    public MediaGroupAdapter(Context context, ArrayList<MediaGroup> groups, GroupSelectListener listener) {
        this.groups = groups;
        this.context = context;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder vh = (GroupViewHolder) holder;
        MediaGroup mediaGroup = groups.get(position);
        vh.titleView.setText(mediaGroup.getName());
        // Removes any accent tint left over from a folder row this holder showed earlier, since
        // only folder rows set one.
        vh.thumbnail.clearColorFilter();
        // Group type: 3 album, 2 artist, 1 folder
        if (mediaGroup.getType() == 3) {
            // The path is built from the group name, e.g. an album named "Hits" looks for "<files
            // dir>/img/ext_album_Hits.png".
            String imgPath = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_album_" + mediaGroup.getName() + ".png";
            File file = new File(imgPath);
            if (file.exists()) {
                // The local file is loaded with full disk caching but skips the memory cache. If
                // loading fails, the default art for the name is shown.
                Glide.with(context)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(mediaGroup.getName())))
                        .into(vh.thumbnail);
            } else {
                // With no local file, the art found in the album-keyed map from DataHolderNew is
                // loaded, with the same default art as the error image.
                Glide.with(context)
                        .load(DataHolderNew.getFolderArtByAlbum().get(mediaGroup.getName()))
                        .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(mediaGroup.getName())))
                        .into(vh.thumbnail);
            }

        } else if (mediaGroup.getType() == 2) {
            // Same two-step lookup as for albums, but with the ext_artist_ prefix and the
            // artist-keyed art map.
            String imgPath = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_artist_" + mediaGroup.getName() + ".png";
            File file = new File(imgPath);
            if (file.exists()) {
                Glide.with(context)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(mediaGroup.getName())))
                        .into(vh.thumbnail);
            } else {
                Glide.with(context)
                        .load(DataHolderNew.getFolderArtByArtist().get(mediaGroup.getName()))
                        .error(Glide.with(context).load(ArtworkUtils.getDefaultArtFile(mediaGroup.getName())))
                        .into(vh.thumbnail);
            }

        } else if (mediaGroup.getType() == 1) {
            vh.thumbnail.setImageResource(R.drawable.ext_ic_song_folder);
            // Folder icons are tinted with the accent color; the filter is cleared on each bind
            // before this.
            vh.thumbnail.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        // The count line is the number of songs in the group followed by a localized label, e.g.
        // "12 " plus the items string.
        vh.countView.setText(mediaGroup.getSongs().size() + " " + context.getString(R.string.list_audio_playlist_items));
        // The checkbox is set from the model, so a recycled row never keeps the previous group's
        // check state.
        vh.checkBox.setChecked(mediaGroup.isSelected());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_add_song_item, parent, false));
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView thumbnail;
        private AppCompatCheckBox checkBox;

        public GroupViewHolder(final View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    if (groups.size() <= getAdapterPosition()) {
                        return;
                    }
                    // The flag is toggled first, so the listener receives the group already in its
                    // new state.
                    groups.get(getAdapterPosition()).setSelected(!groups.get(getAdapterPosition()).isSelected());
                    if(listener != null){
                        // The coordinates passed are the row's position in its parent and the
                        // thumbnail's position within the row, both from View.getX/getY including
                        // translation.
                        listener.onGroupSelected(groups.get(getAdapterPosition()), v.getX(), v.getY(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getX(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getY());
                    }
                    // A row tap does not change the checkbox by itself, so the checkbox is synced
                    // to the model here after the listener runs.
                    checkBox.setChecked(groups.get(getAdapterPosition()).isSelected());
                }
            });
            titleView = v.findViewById(R.id.activity_add_song_item_tvTitle);
            countView = v.findViewById(R.id.activity_add_song_item_tvArtist);
            thumbnail = v.findViewById(R.id.activity_add_song_item_ivThumbnail);
            checkBox = v.findViewById(R.id.activity_add_song_item_cb);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    if (groups.size() <= getAdapterPosition()) {
                        return;
                    }
                    // A click on a CheckBox already flips its own checked state. This handler
                    // therefore only updates the model and notifies, without calling setChecked.
                    groups.get(getAdapterPosition()).setSelected(!groups.get(getAdapterPosition()).isSelected());
                    if(listener != null){
                        // Here v is the row view captured by the constructor, not the clicked
                        // checkbox, so the coordinates match those sent for a row tap.
                        listener.onGroupSelected(groups.get(getAdapterPosition()), v.getX(), v.getY(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getX(), v.findViewById(R.id.activity_add_song_item_ivThumbnail).getY());
                    }
                }
            });
        }
    }
}
