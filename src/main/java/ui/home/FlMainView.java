/*
 * Inflates view_fl_main and exposes its name, artist, timer, time, date, disc and queue views as
 * public fields for callers to fill. The only behavior it adds is giving the name and artist text
 * the regular typeface, setting the queue icon and forwarding taps on the lyrics view to an
 * FlMainListener.
 */
package ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.view.ImageViewDisc;

public class FlMainView extends RelativeLayout {

	public TextView timerView;
	public TextView nameView;
	public TextView artistView;
	public ImageViewDisc discImage;
	public ImageView queueIcon;
	public TextView timeView;
	public TextView dateView;
	private FlMainListener listener;

	public FlMainView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflated with no parent and then added with match-parent params, so the layout fills
		// this view whatever sizes its root declares.
		View view = RelativeLayout.inflate(getContext(), R.layout.view_fl_main, null);
		addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		timerView = (TextView) view.findViewById(R.id.rotate_album_tvTimer);

		nameView = (TextView) view.findViewById(R.id.rotate_album_tvName);
		nameView.setTypeface(BaseTypeface.getInstance().getRegular());

		artistView = (TextView) view.findViewById(R.id.rotate_album_tvArtist);

		artistView.setTypeface(BaseTypeface.getInstance().getRegular());
		discImage = (ImageViewDisc) view.findViewById(R.id.imgAlbum);
		queueIcon = (ImageView) view.findViewById(R.id.imgDiscQue);
		timeView = (TextView) view.findViewById(R.id.fake_screen_tvTime);
		dateView = (TextView) view.findViewById(R.id.fake_screen_tvDate);
		queueIcon.setImageResource(R.drawable.ic_disc_que_v2);
		final View tvLyric = view.findViewById(R.id.rotate_album_tvLyrics);
		tvLyric.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps made before setFlMainListener is called are ignored.
				if(listener != null){
					listener.onLyricsClick();
				}
			}
		});
	}

	public void setFlMainListener(FlMainListener flMainListener){
		this.listener = flMainListener;
	}
}
