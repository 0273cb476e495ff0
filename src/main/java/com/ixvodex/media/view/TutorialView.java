package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

import common.PlayerSettings;
import app.popup.AppSettings;

import ui.home.TutorialCallback;

/**
 * Full-screen overlay that dims the screen, repeats the control being explained at its own place
 * and shows a message beside it. A tap anywhere closes it, marks the step's key as shown and tells
 * the callback.
 */
public class TutorialView extends RelativeLayout {

    private ImageView iconView;
    private LinearLayout messageBox;
    private TextView titleView;
    private TextView messageView;

    private String key;
    private TutorialCallback callback;

    public TutorialView(Context context) {
        super(context);
        initViews();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_tutorial, null);
        addView(view, new RelativeLayout.LayoutParams(-1, -1));

        iconView = view.findViewById(R.id.view_tutorial_ivIcon);
        messageBox = view.findViewById(R.id.view_tutorial_llMessage);
        titleView = view.findViewById(R.id.view_tutorial_tvTitle);
        messageView = view.findViewById(R.id.view_tutorial_tvMessage);

        // Hidden until a show call; the click listener makes a tap anywhere on the overlay close
        // it.
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refreshBackground();
    }

    /**
     * Shows the step over a view of the screen; the view is drawn again at its own place.
     */
    public void show(View anchor, String message, String key, TutorialCallback callback) {
        // The key is marked shown on dismiss; the callback may be null.
        showStep(anchor, null, message, key, callback);
    }

    /**
     * Shows the step over an icon of the given size (px, width then height) at the given place
     * (x, y) in this view.
     */
    public void show(Drawable icon, String message, String key, int[] iconSize, int[] iconLocation,
                     TutorialCallback callback) {
        this.key = key;
        this.callback = callback;
        iconView.setImageDrawable(icon);
        // Both arrays need at least two items; a width of 0 hides the icon.
        placeIcon(iconLocation[0], iconLocation[1], iconSize[0], iconSize[1]);
        bindTexts(null, message);
    }

    /**
     * Shows a step with a title, as the "action_show_tutorial" event asks.
     */
    public void showTutorial(View anchor, String title, String message, TutorialCallback callback) {
        // No key, so this step is not recorded as shown and can appear again.
        showStep(anchor, title, message, null, callback);
    }

    private void showStep(View anchor, String title, String message, String key, TutorialCallback callback) {
        this.key = key;
        this.callback = callback;
        // A view that has not been laid out has zero size and createBitmap would throw; such a
        // step shows no icon.
        if (anchor != null && anchor.getWidth() > 0 && anchor.getHeight() > 0) {
            // A snapshot of the anchor, drawn at its place so it stays bright above the dimming.
            Bitmap bitmap = Bitmap.createBitmap(anchor.getWidth(), anchor.getHeight(), Bitmap.Config.ARGB_8888);
            anchor.draw(new Canvas(bitmap));
            iconView.setImageBitmap(bitmap);

            int[] anchorLocation = new int[2];
            int[] ownLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);
            getLocationInWindow(ownLocation);
            // Window to overlay coordinates: anchor at (40, 300) and overlay at (0, 100) put the
            // icon at (40, 200).
            placeIcon(anchorLocation[0] - ownLocation[0], anchorLocation[1] - ownLocation[1],
                    anchor.getWidth(), anchor.getHeight());
        } else {
            iconView.setImageDrawable(null);
            placeIcon(0, 0, 0, 0);
        }
        bindTexts(title, message);
    }

    private void placeIcon(int x, int y, int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
        iconView.setX(x);
        iconView.setY(y);
        // INVISIBLE, not GONE, so the icon's position still feeds the message placement.
        iconView.setVisibility(width > 0 ? VISIBLE : INVISIBLE);
    }

    private void bindTexts(String title, String message) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        messageView.setText(message);
        setVisibility(VISIBLE);
        bringToFront();
        // The message goes below an icon in the upper half of the screen and above one in the
        // lower half, once the box has been measured.
        messageBox.setVisibility(INVISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                float iconTop = iconView.getY();
                float iconBottom = iconTop + iconView.getLayoutParams().height;
                // With an overlay 1000 px high: icon bottom 400 puts the box at 400; icon top 700
                // and box 200 high put it at 500.
                if (iconBottom < getHeight() / 2f) {
                    messageBox.setY(iconBottom);
                } else {
                    // Clamped to 0 so a tall box above a high icon does not start off screen.
                    messageBox.setY(Math.max(0, iconTop - messageBox.getHeight()));
                }
                messageBox.setVisibility(VISIBLE);
            }
        });
    }

    private void dismiss() {
        setVisibility(GONE);
        if (key != null) {
            PlayerSettings.getInstance().setTutorialShown(key);
        }
        // Key and callback are cleared before onComplete, so the callback can start the next step
        // without it being wiped.
        TutorialCallback done = callback;
        key = null;
        callback = null;
        if (done != null) {
            done.onComplete();
        }
    }

    /**
     * Paints the message box with the colour theme, or dark over an image theme.
     */
    public void refreshBackground() {
        try {
            if (AppSettings.getInstance().getBackgroundType() == AppSettings.BackgroundType.COLOR) {
                messageBox.setBackgroundResource(((App) getContext().getApplicationContext()).getBackgroundGradientRes());
            } else {
                // Black at alpha 0xDD (about 87%), so text stays readable over any image.
                messageBox.setBackgroundColor(Color.parseColor("#DD000000"));
            }
        } catch (Exception e) {
        }
    }
}
