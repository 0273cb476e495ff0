package common.media.base.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A close target at the bottom of the screen, in its own window that lets every touch through.
 * It shows while a floating window is dragged and hides when the drag ends; hidden, it stays
 * INVISIBLE, so it keeps the place that the owner compares the window against.
 */
public class TrashIconView extends FrameLayout {
    /**
     * The tag passed to the listener for drag animations.
     */
    private static final int TAG_DRAG = 0;

    private final FrameLayout mTrashIconRootView;
    private final ImageView actionTrashIcon;
    private final WindowManager.LayoutParams windowLayoutParams;
    private TrashViewListener listener;
    private boolean scaled = false;

    public TrashIconView(Context context) {
        super(context);
        // The icon is 64 dp. The root around it is 128 dp, centred at the bottom of the
        // full-screen window.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        mTrashIconRootView = new FrameLayout(context);
        actionTrashIcon = new ImageView(context);
        mTrashIconRootView.addView(actionTrashIcon, new LayoutParams(size, size, Gravity.CENTER));
        LayoutParams rootParams = new LayoutParams(size * 2, size * 2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(mTrashIconRootView, rootParams);
        // The root is INVISIBLE, not GONE, so it is laid out and its position can be compared
        // before the first drag.
        mTrashIconRootView.setVisibility(INVISIBLE);

        // TYPE_APPLICATION_OVERLAY is required from Android O. Earlier releases use TYPE_PHONE.
        windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, the window's x and y offsets count from the screen corner.
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    public View getmTrashIconRootView() {
        return mTrashIconRootView;
    }

    public void setTrashViewListener(TrashViewListener listener) {
        this.listener = listener;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIcon.setImageResource(resId);
    }

    public void scaleActionTrashIcon(float scale) {
        actionTrashIcon.setScaleX(scale);
        actionTrashIcon.setScaleY(scale);
    }

    /**
     * True while the dragged window is over the target: the listener is asked to update the icon
     * once on entering, and the icon goes back to its size on leaving.
     */
    public void setScaleTrashIcon(boolean scale) {
        // Repeated true calls do nothing after the first. The listener is never called on leaving.
        if (scale && !scaled && listener != null) {
            listener.onUpdateTrashIcon();
        } else if (!scale) {
            scaleActionTrashIcon(1f);
        }
        scaled = scale;
    }

    /**
     * Follows the drag of the floating window whose position is x, y: the target shows on the
     * first move and hides when the finger lifts.
     */
    public void handleTouch(MotionEvent event, float x, float y) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && mTrashIconRootView.getVisibility() != VISIBLE) {
            mTrashIconRootView.setVisibility(VISIBLE);
            if (listener != null) listener.onTrashAnimationStarted(TAG_DRAG);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mTrashIconRootView.getVisibility() == VISIBLE) {
            mTrashIconRootView.setVisibility(INVISIBLE);
            if (listener != null) listener.onTrashAnimationEnded(TAG_DRAG);
        }
    }
}
