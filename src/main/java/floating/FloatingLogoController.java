/*
 * Shows the shared speed menu layout in a floating window over an activity and lets the user drag
 * its logo. The constructor sets up the window parameters and starts the window at one fifth of
 * the screen height. It creates the process-wide SpeedMenuControlLayout lazily, gives the logo a
 * drag listener that shares the same WindowManager, layout parameters and layout, and schedules
 * the edge-snap task. show() then adds the layout to the window manager once, and on later calls
 * only reapplies the parameters.
 */
package floating;

import util.DecodeUtils;

import click.ObjectWrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

// 浮动Logo控制器
public final class FloatingLogoController {
    /** 屏幕宽度 */
    public final int screenWidth;
    /** 浮动菜单控制布局 */
    public SpeedMenuControlLayout menuLayout;
    /** 是否已经添加到窗口中 */
    public boolean attached;
    /** 浮动窗口布局参数 */
    public WindowManager.LayoutParams layoutParams;
    /** 用于定时吸边 */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** 上下文环境 */
    public Context context;
    /** 系统窗口管理器 */
    public WindowManager windowManager;
    /** Logo图标视图 */
    public ImageView logoView = null;
    /** 吸边任务 */
    public final UpdateRunnable edgeSnapRunnable = new UpdateRunnable(this, 0);

    public FloatingLogoController(Activity activity) {
        this.context = activity;
        this.windowManager = (WindowManager) activity.getSystemService(DecodeUtils.xorDecode("", ""));
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.packageName = activity.getPackageName();
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 宿主窗口全屏时，悬浮窗也使用全屏标志
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            // This replaces the flags set above rather than adding to them.
            this.layoutParams.flags = 1320;
        }
        this.layoutParams.gravity = 8388659;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // For example, with a 1920-pixel-high display the window starts at y = 384.
        this.layoutParams.y = screenHeight / 5;
        // The layout is created under the class lock with a second null check, and every later
        // controller reuses the existing layout instead of building a new one.
        if (SpeedMenuControlLayout.instance == null) {
            synchronized (SpeedMenuControlLayout.class) {
                if (SpeedMenuControlLayout.instance == null) {
                    SpeedMenuControlLayout.instance = new SpeedMenuControlLayout(activity);
                }
            }
        }
        this.menuLayout = SpeedMenuControlLayout.instance;
        this.logoView = this.menuLayout.getLogoView();
        if (!(this.menuLayout == null)) {
            TouchState touchState = new TouchState();
            WindowManager wmManager = this.windowManager;
            // The drag listener receives the same layoutParams object that show() passes to the
            // window manager.
            this.logoView.setOnTouchListener(new TouchDragListener(touchState, new ObjectWrapper(this), wmManager, this.layoutParams, this.menuLayout));
        }
        // The snap task is posted a single time here, and it returns without animating if the menu
        // is expanded when it runs.
        this.handler.postDelayed(this.edgeSnapRunnable, 3000);
    }

    public final void show() {
        // Once the layout is attached, later calls only reapply layoutParams through
        // updateViewLayout instead of adding the view again.
        if (attached) {
            if (attached) {
                windowManager.updateViewLayout(menuLayout, layoutParams);
            }
            return;
        }
        // No window is added for a finishing or destroyed activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        try {
            // A layout that still has a parent, for example from an earlier controller sharing the
            // singleton, is removed first, because addView rejects a view that is already
            // attached.
            if (menuLayout.getParent() != null) {
                windowManager.removeViewImmediate(menuLayout);
            }
            windowManager.addView(menuLayout, layoutParams);
            attached = true;
        } catch (WindowManager.BadTokenException | IllegalArgumentException | IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
