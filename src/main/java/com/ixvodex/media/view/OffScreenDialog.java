/*
 * Full-size in-layout confirmation panel with a title, a message and OK and Cancel labels,
 * reporting the chosen button to an OffScreenDialogListener. The message comes from a string
 * resource whose placeholder token is replaced with the app name. The panel has no show or dismiss
 * logic of its own. Its only outputs are the two listener callbacks, and taps elsewhere on the
 * backdrop are absorbed.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;

public class OffScreenDialog extends RelativeLayout {
    private TextView titleView, messageView, okView, cancelView;

    /**
     * When null, OK and Cancel taps do nothing.
     */
    private OffScreenDialogListener listener;

    public OffScreenDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.view_off_screen_dialog, null);
        this.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        titleView = v.findViewById(R.id.off_screen_dialog_tvTitle);
        messageView = v.findViewById(R.id.off_screen_dialog_tvMsg);
        okView = v.findViewById(R.id.off_screen_dialog_tvOk);
        cancelView = v.findViewById(R.id.off_screen_dialog_tvCancel);
        titleView.setTypeface(BaseTypeface.getInstance().getMedium());
        messageView.setTypeface(BaseTypeface.getInstance().getRegular());
        // String.replace substitutes every occurrence of the token, so the app name appears
        // wherever the token occurs in the resource text.
        messageView.setText(getContext().getString(R.string.fake_lockscreen_off_screen_dialog_msg).replace("xxxxxx", getContext().getString(R.string.app_name)));
        okView.setTypeface(BaseTypeface.getInstance().getMedium());
        cancelView.setTypeface(BaseTypeface.getInstance().getMedium());
        // Swallow taps on the backdrop
        v.findViewById(R.id.off_screen_dialog_rlAll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The panel stays in place after OK or Cancel; hiding it is left to the listener.
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setOffScreenDialogListener(OffScreenDialogListener offScreenDialogListener) {
        listener = offScreenDialogListener;
    }
}
