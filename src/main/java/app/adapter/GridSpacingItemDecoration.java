/*
 * Computes item insets for a four-column grid. The horizontal gap is placed so that the first and
 * last columns sit flush with the parent's edges. Every item gets a top gap of twice the spacing,
 * and only items in the row computed as the last one get an equal bottom gap. The spacing is read
 * once from a dimension resource.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.musicplayer.mp3player.media.musicplayer2020.R;

// Spacing for a grid of four columns
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public GridSpacingItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen._1sdp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % 4;
        int row = position / 4;

        if (column == 0) {
            outRect.left = 0;
            outRect.right = spacing;
        } else if (column == 1 || column == 2) {
            outRect.right = outRect.left = spacing;
        } else {
            outRect.left = spacing;
            outRect.right = 0;
        }

        outRect.top = spacing * 2;

        // The last row comes from integer division of the item count. For example, 8 items give
        // last_row 1, so items 4 to 7 get the bottom gap. 10 items also give 1, so rows 1 gets the
        // gap and the two items in row 2 get none.
        int last_row = parent.getAdapter().getItemCount() / 4 - 1;
        if (row == last_row) {
            outRect.bottom = spacing * 2;
        } else {
            outRect.bottom = 0;
        }
    }
}
