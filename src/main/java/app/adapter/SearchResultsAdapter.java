/*
 * Flattens a list of SearchSection objects into one scrolling list in which each section adds a
 * title row followed by its visible items. The view type encodes both facts: an even type 2k is
 * the title of section k and an odd type 2k+1 is an item row of section k, so type / 2 always
 * gives the section index. getItemViewType finds the type from running totals of visible counts,
 * and sectionOffset subtracts the rows before that section to get the index inside it. Binding and
 * both click handlers go through that pair. A title tap flips the section's expanded flag and
 * rebinds everything, while item taps are sent to the SearchResultListener according to the item's
 * runtime class.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import artwork.ArtworkUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.billing.ScreenSize;
import app.data.HistoryItem;
import app.data.Playlist;
import model.MediaGroup;
import com.bumptech.glide.request.RequestOptions;
import search.SearchSection;
import transform.ImageTransformation;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers fill this list directly. getItemViewType tells apart at most five sections, because
     * every row after section 3's items gets type 8 or 9.
     */
    public ArrayList<SearchSection> sections = new ArrayList<>();
    /**
     * The listener is optional, and while it is null, row and more taps do nothing.
     */
    private SearchResultListener listener;
    private Context context;

    public SearchResultsAdapter(Context context) {
        this.context = context;
    }

    // Turns an adapter position into the index of the item inside its section
    private int sectionOffset(int itemViewType, int offset){
        // The method subtracts the title rows and the visible items of all earlier sections. For
        // example, if section 0 shows 4 items and section 1 shows 3, position 7 has type 3 and
        // gives 7 - (2 + 4) = 1, the second item of section 1.
        switch (itemViewType){
            case 1:
                offset -= 1;
                break;
            case 3:
                offset -= (2 + sections.get(0).getVisibleCount());
                break;
            case 5:
                offset -= (3 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount());
                break;
            case 7:
                offset -= (4 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount() + sections.get(2).getVisibleCount());
                break;
            case 9:
                offset -= (5 + sections.get(0).getVisibleCount() + sections.get(1).getVisibleCount() + sections.get(2).getVisibleCount() + sections.get(3).getVisibleCount());
                break;
            // Title types are even and are returned unchanged, because only odd item types are
            // ever passed in to be converted.
            default:
                break;
        }
        return offset;
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Each section adds one title row even when it shows no items. For example, sections
        // showing 4, 0 and 2 items give 3 + 6 = 9 rows.
        int sum = 0;
        for (SearchSection e : sections) {
            sum += 1;
            sum += e.getVisibleCount();
        }
        return sum;
    }

    // Even types are section titles, odd types are the rows of section (type / 2)
    @Override
    public int getItemViewType(int position) {
        // Each test compares the position with a running total in which the title of section k
        // sits at k + 1 plus the visible counts before it. For example, with visible counts 4 and
        // 3: position 0 is type 0, 1 to 4 are type 1, 5 is type 2, 6 to 8 are type 3, and 9 is
        // type 4.
        if (position == 0){
            return 0;
        }

        if (position < 1 + sections.get(0).getVisibleCount()){
            return 1;
        }

        if (position == 1 + sections.get(0).getVisibleCount()){
            return 2;
        }

        if (position < 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount()){
            return 3;
        }

        if (position == 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount()){
            return 4;
        }

        if (position < 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount() + 1 + sections.get(2).getVisibleCount()){
            return 5;
        }

        if (position == 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount() + 1 + sections.get(2).getVisibleCount()){
            return 6;
        }

        if (position < 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount() + 1 + sections.get(2).getVisibleCount() + 1 + sections.get(3).getVisibleCount()){
            return 7;
        }

        if (position == 1 + sections.get(0).getVisibleCount() + 1 + sections.get(1).getVisibleCount() + 1 + sections.get(2).getVisibleCount() + 1 + sections.get(3).getVisibleCount()){
            return 8;
        }

        // Every position past the title of section 4 is treated as an item of section 4.
        return 9;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The holder's class decides how to bind. onCreateViewHolder makes a title holder for
        // every even type, so this check matches the type's parity.
        if (holder instanceof SearchTitleHolder){
            SearchTitleHolder holder1 = (SearchTitleHolder) holder;
            // type / 2 gives the section, for example type 4 gives section 2.
            SearchSection section = sections.get(type / 2);
            holder1.titleView.setText(section.getTitle() + "  •  ");
            // The count comes from getSize, not from the visible count that drives the row layout.
            holder1.sizeView.setText(section.getSize() + " " + context.getString(R.string.items));
            if (section.expanded){
                holder1.expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_white_48dp);
            } else {
                holder1.expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_right_white_48dp);
            }

            // Sections with four or fewer results show no arrow. The title row stays tappable
            // anyway, since its click handler does not look at the size.
            if (section.getSize() <= 4){
                holder1.expandIcon.setVisibility(View.GONE);
            } else {
                holder1.expandIcon.setVisibility(View.VISIBLE);
            }
        } else {
            SearchItemHolder holder1 = (SearchItemHolder) holder;

            // From here on, position is the index inside the section rather than the adapter
            // position.
            position = sectionOffset(type, position);

            Object object = sections.get(type / 2).getItem(position);
            // Only the first item of each section shows the divider line above it.
            if (position != 0){
                holder1.topLine.setVisibility(View.GONE);
            } else {
                holder1.topLine.setVisibility(View.VISIBLE);
            }

            if (object instanceof AudioData){
                AudioData audioData = (AudioData) object;
                ArtworkUtils.loadThumbnail(context, audioData, holder1.iconView, context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size));
                holder1.titleView.setText(audioData.getDisplayName());
                holder1.descriptionView.setText(audioData.getArtist());
            } else if (object instanceof Playlist){
                Playlist playlist = (Playlist) object;
                holder1.titleView.setText(playlist.getName());
                // Negative ids mark the built-in artist, album and folder lists
                if (playlist.getId() == -1L){
                    // For these built-in lists, the description counts items with getExtItemCount
                    // rather than the track list.
                    Glide.with(context).load(R.drawable.ext_icon_artist_default).into(holder1.iconView);
                    holder1.descriptionView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.items));
                } else if (playlist.getId() == -2L){
                    Glide.with(context).load(R.drawable.ext_icon_album_default).into(holder1.iconView);
                    holder1.descriptionView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.items));
                } else if (playlist.getId() == -3L){
                    Glide.with(context).load(R.drawable.ext_ic_song_folder).into(holder1.iconView);
                    holder1.descriptionView.setText(playlist.getExtItemCount(context) + " " + context.getString(R.string.items));
                } else {
                    // For a regular playlist the artwork is tried in order: first the album art
                    // path if one is set, then the thumbnail bitmap, and finally the generic song
                    // icon.
                    holder1.descriptionView.setText(playlist.getTracks().size() + " " + context.getString(R.string.items));
                    if (TextUtils.isEmpty(playlist.getAlbumArt())) {
                        Bitmap artwork = playlist.getThumbnail(context);
                        // A missing or recycled bitmap cannot be drawn, so the generic icon is
                        // used instead.
                        if (artwork == null || artwork.isRecycled()) {
                            holder1.iconView.setImageResource(R.drawable.ext_ic_song);
                        } else {
                            Glide.with(context)
                                    .load(artwork)
                                    .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                    .into(holder1.iconView);
                        }
                    } else {
                        RequestBuilder<Drawable> request = Glide.with(context)
                                .load(playlist.getAlbumArt());
                        RequestOptions.placeholderOf(R.drawable.ext_ic_song);
                        request
                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                .into(holder1.iconView);
                    }
                }
            } else if (object instanceof MediaGroup){
                MediaGroup group = (MediaGroup) object;
                holder1.titleView.setText(group.getName());
                holder1.descriptionView.setText(group.getSongs().size() + " " + context.getString(R.string.items));

                // Type 3 is an album group, anything else an artist group
                if (group.getType() == 3){
                    // Album art is tried in order: first a saved PNG under files/img named after
                    // the group, then the album entry in DataHolderNew's folder art map. A default
                    // art file is loaded if Glide fails. skipMemoryCache stops Glide from serving
                    // an older in-memory image for this path.
                    String path = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_album_" + group.getName() + ".png";
                    File file = new File(path);
                    if (file.exists()){
                        Glide.with(context)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                .error(
                                        Glide.with(context)
                                                .load(ArtworkUtils.getDefaultArtFile(group.getName()))
                                )
                                .into(holder1.iconView);
                    } else {
                        Glide.with(context)
                                .load(DataHolderNew.getFolderArtByAlbum().get(group.getName()))
                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                .error(
                                        Glide.with(context)
                                                .load(ArtworkUtils.getDefaultArtFile(group.getName()))
                                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                )
                                .into(holder1.iconView);
                    }
                } else {
                    // Artist groups follow the same order as album groups, but use the ext_artist_
                    // file prefix and the artist folder art map.
                    String path = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_artist_" + group.getName() + ".png";
                    File file = new File(path);
                    if (file.exists()){
                        Glide.with(context)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                .error(
                                        Glide.with(context)
                                                .load(ArtworkUtils.getDefaultArtFile(group.getName()))
                                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                )
                                .into(holder1.iconView);
                    } else {
                        Glide.with(context)
                                .load(DataHolderNew.getFolderArtByArtist().get(group.getName()))
                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                .error(
                                        Glide.with(context)
                                                .load(ArtworkUtils.getDefaultArtFile(group.getName()))
                                                .apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0)))
                                )
                                .into(holder1.iconView);
                    }
                }
            } else if (object instanceof HistoryItem){
                HistoryItem historyItem = (HistoryItem) object;
                // History rows always show their timestamp. Without audio data they get the
                // generic icon and an empty title, so a recycled row's content is overwritten.
                holder1.descriptionView.setText(FileUtils.formatDate(historyItem.getTime(), "yyyy-MM-dd hh:mm:ss"));
                AudioData audioData = historyItem.getAudioData();
                if (audioData != null) {
                    ArtworkUtils.loadThumbnail(context, audioData, holder1.iconView, context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size));
                    holder1.titleView.setText(audioData.getDisplayName());
                } else {
                    holder1.iconView.setImageResource(R.drawable.ext_ic_song);
                    holder1.titleView.setText("");
                }
            } else {
                // Any other object is shown as unknown, which still overwrites every field of a
                // recycled row.
                holder1.iconView.setImageResource(R.drawable.ext_ic_song);
                holder1.titleView.setText(R.string.unknown);
                holder1.descriptionView.setText(R.string.unknown);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Parity alone picks the layout, so each even type uses the title layout and each odd type
        // uses the item layout.
        if (viewType % 2 == 0){
            return new SearchTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_new_title, parent, false));
        } else {
            return new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_new_item, parent, false));
        }
    }

    class SearchTitleHolder extends RecyclerView.ViewHolder {
        private TextViewExt titleView, sizeView;
        private ImageView expandIcon;

        public SearchTitleHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is negative while the holder is not bound to a position, so clicks
                    // during that time are ignored.
                    if (getAdapterPosition() < 0)
                        return;

                    // The type of the tapped title tells which section to toggle. A full rebind
                    // follows because the counts and types of all rows are recomputed from the
                    // sections on each call.
                    int itemViewType = SearchResultsAdapter.this.getItemViewType(getAdapterPosition());
                    sections.get(itemViewType / 2).expanded = !sections.get(itemViewType / 2).expanded;
                    notifyDataSetChanged();
                }
            });

            titleView = (TextViewExt) itemView.findViewById(R.id.activity_search_new_title_tvTitle);
            sizeView = (TextViewExt) itemView.findViewById(R.id.activity_search_new_title_tvSize);
            expandIcon = (ImageView) itemView.findViewById(R.id.activity_search_new_title_ivExpand);
        }
    }

    class SearchItemHolder extends RecyclerView.ViewHolder {
        private View topLine, bottomLine;
        private ImageView iconView, moreView;
        private TextView titleView, descriptionView;

        public SearchItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    int itemViewType = SearchResultsAdapter.this.getItemViewType(getAdapterPosition());
                    SearchSection searchSection = sections.get(itemViewType / 2);

                    // The same path as binding (type, then section, then index) finds the tapped
                    // object. Its runtime class picks the callback: Playlist goes to onArtistClick
                    // and MediaGroup goes to onAlbumClick. Objects of any other class fire
                    // nothing.
                    Object object = searchSection.getItem(sectionOffset(itemViewType, getAdapterPosition()));
                    if (object instanceof AudioData){
                        AudioData audioData = (AudioData) object;
                        if (listener != null)
                            listener.onSongClick(audioData);
                    } else if (object instanceof Playlist){
                        Playlist playlist = (Playlist) object;
                        if (listener != null)
                            listener.onArtistClick(playlist);
                    } else if (object instanceof MediaGroup){
                        MediaGroup group = (MediaGroup) object;
                        if (listener != null)
                            listener.onAlbumClick(group);
                    } else if (object instanceof HistoryItem){
                        HistoryItem historyItem = (HistoryItem) object;
                        if (listener != null)
                            listener.onHistoryClick(historyItem);
                    }
                }
            });

            bottomLine = itemView.findViewById(R.id.activity_search_new_item_bottomLine);
            topLine = itemView.findViewById(R.id.activity_search_new_item_topLine);
            // The item layout reuses the row_normal_item view ids, the same ones
            // AudioListAdapter's rows look up.
            titleView = (TextView) itemView.findViewById(R.id.row_normal_item_tvTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.row_normal_item_tvDes);
            iconView = (ImageView) itemView.findViewById(R.id.row_normal_item_ivIcon);
            moreView = (ImageView) itemView.findViewById(R.id.row_normal_item_ivMore);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0)
                        return;

                    int itemViewType = SearchResultsAdapter.this.getItemViewType(getAdapterPosition());
                    SearchSection searchSection = sections.get(itemViewType / 2);

                    // The more icon resolves its object the same way as a row tap and reports it
                    // to the matching More callback.
                    Object object = searchSection.getItem(sectionOffset(itemViewType, getAdapterPosition()));
                    if (object instanceof AudioData){
                        AudioData audioData = (AudioData) object;
                        if (listener != null)
                            listener.onSongMore(audioData);
                    } else if (object instanceof Playlist){
                        Playlist playlist = (Playlist) object;
                        if (listener != null)
                            listener.onArtistMore(playlist);
                    } else if (object instanceof MediaGroup){
                        MediaGroup group = (MediaGroup) object;
                        if (listener != null)
                            listener.onAlbumMore(group);
                    } else if (object instanceof HistoryItem){
                        HistoryItem historyItem = (HistoryItem) object;
                        if (listener != null)
                            listener.onHistoryMore(historyItem);
                    }
                }
            });
            moreView.setImageResource(R.drawable.ext_ic_more_preset);
        }
    }
}
