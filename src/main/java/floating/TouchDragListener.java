/*
 * Drags a floating overlay view with the finger and, through a shared controller, snaps the menu
 * layout to the left or right screen edge on release. Each touch event first goes to the
 * controller branch when a holder is present, then through the drag and click branch. The drag
 * branch keeps the finger's raw screen coordinates in the shared TouchState and moves the window
 * only in steps of at least 10 pixels. A release within 10 pixels of the press counts as a click.
 */
package floating;

import click.ObjectWrapper;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

public final class TouchDragListener implements View.OnTouchListener {
    /** 拖动过程中记录坐标 */
    public final TouchState touchState;
    /** 保存外部控制器引用，便于吸边 */
    public final ObjectWrapper holder;
    /** 系统窗口管理器，用于实际移动视图 */
    public final WindowManager windowManager;
    /** 浮动视图的布局参数 */
    public final WindowManager.LayoutParams layoutParams;
    /** 需要移动的目标视图 */
    public final View view;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        FloatingLogoController controller;
        WindowManager.LayoutParams params;
        if (holder != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    controller = (FloatingLogoController) holder.value;
                    // A pending edge-snap is cancelled so it cannot run mid-drag; release posts it
                    // again.
                    controller.handler.removeCallbacks(controller.edgeSnapRunnable);
                    if (controller.menuLayout != null) {
                        if (controller.menuLayout.getAnimation() != null) {
                            controller.menuLayout.clearAnimation();
                        }
                        // Dropping any animation and horizontal offset draws the menu at its
                        // layout position while it is dragged.
                        controller.menuLayout.setTranslationX(0f);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    controller = (FloatingLogoController) holder.value;
                    params = controller.layoutParams;
                    if (params != null) {
                        // 判断是靠左还是靠右
                        if (params.x > controller.screenWidth / 2) {
                            // 贴在右边，留出半个Logo的宽度
                            int logoHalfWidth = (controller.logoView != null) ? controller.logoView.getMeasuredWidth() / 2 : 10;
                            // Positions greater than half the screen width snap right, e.g. width
                            // 1080 and logo 120 gives x = 540 threshold and x = 1020; without a
                            // logo view the half width falls back to 10, giving 1070.
                            controller.layoutParams.x = controller.screenWidth - logoHalfWidth;
                        } else {
                            // 贴左
                            controller.layoutParams.x = 0;
                        }
                        // The layout is only pushed to the window manager while the controller
                        // marks the menu as attached.
                        if (controller.attached) {
                            controller.windowManager.updateViewLayout(controller.menuLayout, controller.layoutParams);
                        }
                    }
                    // The 3000 ms snap timer is restarted on every release or cancel, even when
                    // the layout params are null.
                    controller.handler.postDelayed(controller.edgeSnapRunnable, 3000);
                    break;
            }
        }
        // This switch runs for every event after the controller branch; other masked actions such
        // as extra pointers return false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的手指位置
                v.getX();
                event.getRawX();
                v.getY();
                event.getRawY();
                v.getX();
                v.getY();
                touchState.downX = event.getRawX();
                touchState.downY = event.getRawY();
                touchState.lastX = event.getRawX();
                touchState.lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // The click test uses total displacement from the press, e.g. down (100,200), up
                // (105,207) gives 5 and 7, both under 10, so a click fires.
                int moveX = (int) (event.getRawX() - touchState.downX);
                int moveY = (int) (event.getRawY() - touchState.downY);
                if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10) {
                    v.performClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // 移动视图到新的位置
                int deltaX = (int) (event.getRawX() - touchState.lastX);
                int deltaY = (int) (event.getRawY() - touchState.lastY);
                // Smaller moves leave lastX and lastY unchanged, so slow motion accumulates: three
                // 4-pixel moves give a delta of 12 on the third, and the window then jumps 12
                // pixels.
                if ((Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10) && windowManager != null && layoutParams != null && view != null) {
                    touchState.lastX = event.getRawX();
                    touchState.lastY = event.getRawY();
                    params = layoutParams;
                    params.x += deltaX;
                    params.y += deltaY;
                    windowManager.updateViewLayout(view, layoutParams);
                    return true;
                }
                return true;
            default:
                return false;
        }
    }

    public TouchDragListener(TouchState state, ObjectWrapper wrapper, WindowManager manager, WindowManager.LayoutParams params, SpeedMenuControlLayout layout) {
        touchState = state;
        holder = wrapper;
        windowManager = manager;
        layoutParams = params;
        view = layout;
    }
}
