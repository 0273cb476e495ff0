/*
 * Shows theme background images after a leading extra tile and marks one image as selected with a
 * check icon. The file list is filled once at construction from ArtworkUtils. Adapter position p
 * maps to file index p - 1 because position 0 is the extra tile. A tap on the first tile calls
 * onDefaultThemeSelected. A tap on an image updates selectedIndex, reports the file and rebinds
 * every row so only the new one carries the check.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import com.bumptech.glide.request.RequestOptions;
import artwork.ArtworkUtils;

import java.io.File;
import java.util.ArrayList;

public class ThemeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ThemeImageListener listener;
    private ArrayList<File> imageFiles = new ArrayList<>();
    /**
     * An index into imageFiles, not an adapter position. The default of 0 marks the first image
     * file.
     */
    private int selectedIndex = 0;

    public ThemeImageAdapter(Context c, ThemeImageListener listener){
        this.context = c;
        this.listener = listener;
        imageFiles.addAll(ArtworkUtils.getThemeImageFiles());
    }

    /**
     * Leaves selectedIndex unchanged when no file path matches. Neither setter notifies the
     * adapter, so rows already on screen keep their old check until they are rebound.
     */
    public void setSelectedPath(String selectedPath){
        for (File f: imageFiles) {
            if(f.getPath().equals(selectedPath)){
                this.selectedIndex = imageFiles.indexOf(f);
                break;
            }
        }
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    // The first cell is the "add" tile; image files start at position 1
    @Override
    public int getItemCount() {
        return imageFiles.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeImageViewHolder viewHolder = (ThemeImageViewHolder) holder;
        if(position == 0){
            // Position 0 always shows the bundled demo background with an add icon and never a
            // check, whatever selectedIndex holds. Corners are rounded with a radius of 8 px.
            Glide.with(context).load(R.drawable.bg_0_demo).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(viewHolder.demoImage);
            viewHolder.centerImage.setImageResource(R.drawable.theme_image_ic_add);
            return;
        }
        File image = imageFiles.get(position - 1);
        Glide.with(context)
                .load(image).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(viewHolder.demoImage);
        // Position 3 is file index 2, so it gets the check when selectedIndex is 2. Every other
        // image has its icon cleared, so recycled rows lose any old check.
        if(selectedIndex == position - 1){
            viewHolder.centerImage.setImageResource(R.drawable.theme_image_ic_check);
        } else {
            viewHolder.centerImage.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_theme_image_item, parent, false));
    }

    class ThemeImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView demoImage;
        private ImageView centerImage;

        public ThemeImageViewHolder(View v){
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if(position < 0){
                        return;
                    }
                    if(position == 0){
                        listener.onDefaultThemeSelected();
                    } else {
                        // Adapter position 1 becomes index 0.
                        selectedIndex = getAdapterPosition() - 1;
                        listener.onImageSelected(imageFiles.get(getAdapterPosition() - 1));
                        // A full rebind is needed because both the previously checked row and the
                        // newly checked row change.
                        notifyDataSetChanged();
                    }
                }
            });
            demoImage = v.findViewById(R.id.activity_theme_image_item_ivDemo);
            centerImage = v.findViewById(R.id.activity_theme_image_item_ivCenter);
        }
    }
}
