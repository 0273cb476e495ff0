/*
 * Shows a grid of artwork strings, each either a JPEG base64 data URI or something Glide can load
 * directly, such as a URL or path. The adapter owns its list and hands it out through getItems for
 * the caller to fill, and a tap passes the chosen string to the ArtworkListener.
 */
package app.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import app.billing.ScreenSize;

import java.util.ArrayList;

public class ArtworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter; callers change it through getItems and must notify the adapter
     * afterwards.
     */
    private ArrayList<String> items = new ArrayList<>();
    private Context context;
    private ArtworkListener listener;

    public ArtworkAdapter(Context context) {
        this.context = context;
    }

    /**
     * The listener may be set after construction; taps are ignored while it is null.
     */
    public void setListener(ArtworkListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ArtworkHolder artworkHolder = (ArtworkHolder) holder;
        String item = items.get(position);
        // The cast requires the image's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) artworkHolder.imageView.getLayoutParams();
        // A height of -2 is wrap_content, so this only runs until the first real height is set and
        // is not recomputed when the holder is reused. Example: a width of 1080 px with a 12 px
        // dimension gives (1080 - 12) / 4 = 267 px.
        if (lp.height == -2) {
            lp.height = (ScreenSize.width - context.getResources().getDimensionPixelSize(R.dimen._6sdp)) / 4;
        }
        // inline artwork arrives as a base64 data URI
        if (item.contains("data:image/jpeg;base64,")) {
            // Every copy of the prefix is removed before decoding; malformed base64 makes
            // Base64.decode throw IllegalArgumentException.
            byte[] imageByte = Base64.decode(item.replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
            Glide.with(context).load(imageByte).into(artworkHolder.imageView);
        } else {
            Glide.with(context).load(item).into(artworkHolder.imageView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtworkHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artwork_internet, parent, false));
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    class ArtworkHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ArtworkHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is negative while the row has no adapter position; the size check guards
                    // against a list that shrank after binding.
                    if (getAdapterPosition() >= 0 && items.size() > getAdapterPosition() && listener != null) {
                        listener.onArtworkClick(items.get(getAdapterPosition()));
                    }
                }
            });
            imageView = itemView.findViewById(R.id.item_artwork_internet_iv);
        }
    }
}
