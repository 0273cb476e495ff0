/*
 * Home-screen bottom navigation with four tabs, each an icon plus a label, and a centre
 * HomeBottomBarCenter view. A tap on a tab reports its index to the listener and then calls
 * selectTab. selectTab resets every tab to its unselected look and highlights the chosen one with
 * light or dark resources picked from the app theme. A tap on the centre view reports index 4 but
 * leaves the highlight where it was. The remaining public methods forward playback title, progress
 * and rotation updates to the centre view.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

public class HomeBottomBar extends RelativeLayout {
    private App app;

    /**
     * Index mapping used by the listener and selectTab: 0 library, 1 the youtube view (drawn with
     * history drawables), 2 playlist, 3 album.
     */
    private ImageView libraryIcon, playlistIcon, albumIcon, youtubeIcon;
    private TextView libraryText, playlistText, albumText, youtubeText;
    /**
     * Centre view, reported to the listener as index 4. It also receives all refresh, progress,
     * title and rotation calls.
     */
    private HomeBottomBarCenter center;
    private HomeBottomBarListener listener;
    /**
     * Recoloured only for the dark theme in init. selectTab never changes it.
     */
    private LinearLayout container;

    public HomeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        app = (App) getContext().getApplicationContext();
        View v = inflate(getContext(), R.layout.view_home_bottom_bar, null);
        this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container = v.findViewById(R.id.view_home_bottom_bar_all);
        libraryIcon = v.findViewById(R.id.view_home_bottom_bar_library_iv);
        playlistIcon = v.findViewById(R.id.view_home_bottom_bar_playlist_iv);
        albumIcon = v.findViewById(R.id.view_home_bottom_bar_album_iv);
        youtubeIcon = v.findViewById(R.id.view_home_bottom_bar_youtube_iv);
        libraryText = v.findViewById(R.id.view_home_bottom_bar_library_tv);
        playlistText = v.findViewById(R.id.view_home_bottom_bar_playlist_tv);
        albumText = v.findViewById(R.id.view_home_bottom_bar_album_tv);
        youtubeText = v.findViewById(R.id.view_home_bottom_bar_youtube_tv);
        libraryText.setTypeface(BaseTypeface.getInstance().getRegular());
        playlistText.setTypeface(BaseTypeface.getInstance().getRegular());
        albumText.setTypeface(BaseTypeface.getInstance().getRegular());
        youtubeText.setTypeface(BaseTypeface.getInstance().getRegular());
        center = v.findViewById(R.id.view_home_bottom_bar_album_center);
        v.findViewById(R.id.view_home_bottom_bar_library).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is told before the highlight moves. If it calls selectTab(0)
                    // itself the outcome is the same, since selectTab is a full reset followed by
                    // one highlight.
                    listener.onTabSelected(0);
                }
                selectTab(0);
            }
        });
        v.findViewById(R.id.view_home_bottom_bar_youtube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(1);
                }
                selectTab(1);
            }
        });
        v.findViewById(R.id.view_home_bottom_bar_playlist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(2);
                }
                selectTab(2);
            }
        });
        v.findViewById(R.id.view_home_bottom_bar_album).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(3);
                }
                selectTab(3);
            }
        });
        // Reports index 4 without calling selectTab, so the previously highlighted tab stays
        // highlighted.
        center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabSelected(4);
                }
            }
        });
        // Initial state highlights tab 0 directly rather than through selectTab. The dark branch
        // also darkens the container background, which selectTab never resets.
        if (app.isDefaultTheme()) {
            libraryIcon.setImageResource(R.drawable.ext_ic_bottom_library_selected);
            libraryText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
        } else {
            libraryIcon.setImageResource(R.drawable.ext_ic_bottom_library_selected_dark);
            libraryText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
            container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black40));
        }
    }

    /**
     * Puts all four tabs back to the unselected drawables and text colour. The same resources are
     * used whichever theme is active.
     */
    private void resetIconColors() {
        libraryIcon.setImageResource(R.drawable.ext_ic_bottom_library);
        playlistIcon.setImageResource(R.drawable.ext_ic_bottom_playlist);
        albumIcon.setImageResource(R.drawable.ext_ic_bottom_album);
        youtubeIcon.setImageResource(R.drawable.ext_ic_bottom_history);
        libraryText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        playlistText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        albumText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        youtubeText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
    }

    public void refreshCenter() {
        center.refresh();
    }

    /**
     * Any index other than 0 to 3, for example 4, matches no case and leaves all four tabs in the
     * unselected state set by resetIconColors.
     */
    public void selectTab(int index) {
        resetIconColors();
        switch (index) {
            case 0:
                if (app.isDefaultTheme()) {
                    libraryIcon.setImageResource(R.drawable.ext_ic_bottom_library_selected);
                    libraryText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    libraryIcon.setImageResource(R.drawable.ext_ic_bottom_library_selected_dark);
                    libraryText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 1:
                // Index 1 belongs to the youtube view but uses the history drawables.
                if (app.isDefaultTheme()) {
                    youtubeIcon.setImageResource(R.drawable.ext_ic_bottom_history_selected);
                    youtubeText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    youtubeIcon.setImageResource(R.drawable.ext_ic_bottom_history_selected_dark);
                    youtubeText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 2:
                if (app.isDefaultTheme()) {
                    playlistIcon.setImageResource(R.drawable.ext_ic_bottom_playlist_selected);
                    playlistText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    playlistIcon.setImageResource(R.drawable.ext_ic_bottom_playlist_selected_dark);
                    playlistText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 3:
                if (app.isDefaultTheme()) {
                    albumIcon.setImageResource(R.drawable.ext_ic_bottom_album_selected);
                    albumText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    albumIcon.setImageResource(R.drawable.ext_ic_bottom_album_selected_dark);
                    albumText.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
        }
    }

    /**
     * Stops the centre view's rotation. Nothing in this class starts it again.
     */
    public void pauseCenter() {
        center.stopRotation();
    }

    /**
     * Values are passed to the centre view unchanged, in whatever units the caller supplies.
     */
    public void updateCenterProgress(long current, long duration) {
        center.setProgress(current, duration);
    }

    public void setCenterTitle(String title) {
        center.setTitle(title);
    }

    /**
     * Replaces any previous listener. Passing null silences all tab callbacks, but taps still move
     * the highlight.
     */
    public void setHomeBottomBarListener(HomeBottomBarListener homeBottomBarListener) {
        listener = homeBottomBarListener;
    }
}
