/*
 * Lists audio tracks with title, artist and thumbnail, and reports a tapped row to
 * AudioSelectListener as the selected track. onBindViewHolder chooses one of three thumbnail
 * sources. If album art is present, Glide loads it. If not, Android 10 (API 29) and later try the
 * content resolver's loadThumbnail for the track URI. When that fails, and on older versions,
 * ArtworkUtils.loadSongArtwork loads artwork by track id. The more icon is in the layout but is
 * hidden in every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.media.AudioData;

import artwork.ArtworkUtils;

import java.util.ArrayList;

public class AudioListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AudioData> audioList = new ArrayList<>();

    private Context context;
    private AudioSelectListener listener;

    public AudioListAdapter3(final Context context, final ArrayList<AudioData> audioList, final AudioSelectListener listener) {
        this.audioList = audioList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder audioHolder = (AudioViewHolder) holder;

        final AudioData audio = audioList.get(position);
        audioHolder.titleView.setText(audio.getDisplayName());
        audioHolder.artistView.setText(audio.getArtist());

        // TextUtils.isEmpty treats both null and "" as no album art.
        if(TextUtils.isEmpty(audio.getAlbumArt())){
            // ContentResolver.loadThumbnail exists only from API 29 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // loadThumbnail blocks during the bind while it decodes a square bitmap sized
                    // by the thumbnail dimension; on failure it throws, which lands in the catch
                    // below.
                    Bitmap bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()),
                            new Size(context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size), context.getResources().getDimensionPixelSize(R.dimen.list_audio_view_library_item_thumbnail_size)),
                            null);
                    if(bitmap != null && !bitmap.isRecycled()) {
                        audioHolder.thumbnailView.setImageBitmap(bitmap);
                    }else {
                        // A null or recycled bitmap is turned into an exception, so it reaches the
                        // same fallback as a failed load.
                        throw new RuntimeException("bitmap error");
                    }
                }catch (Exception e){
                    // Any exception, including a URI that cannot be parsed or opened, falls back
                    // to artwork looked up by the track id.
                    ArtworkUtils.loadSongArtwork(context, audio.getId(), audioHolder.thumbnailView, false);
                }
            }else {
                ArtworkUtils.loadSongArtwork(context, audio.getId(), audioHolder.thumbnailView, false);
            }
        }else {
            // The memory cache is skipped but both source and decoded images are cached on disk;
            // the song icon shows until the load completes.
            Glide.with(context)
                    .load(audio.getAlbumArt())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ext_ic_song)
                    .into(audioHolder.thumbnailView);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_audio_file_library_item, parent, false));
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private ImageView thumbnailView;
        private ImageView moreView;

        public AudioViewHolder(final View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as elsewhere: a stale position of -1, an index past the list end,
                    // or a null listener makes the tap do nothing.
                    if (getAdapterPosition() >= 0 && audioList.size() > getAdapterPosition() && listener != null) {
                        listener.onAudioSelected(audioList.get(getAdapterPosition()));
                    }
                }
            });

            titleView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            artistView = (TextView) view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            thumbnailView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            moreView = (ImageView) view.findViewById(R.id.list_audio_file_library_item_ivMore);
            // The more icon is hidden and gets no click handler in this adapter.
            moreView.setVisibility(View.GONE);
        }


    }
}
