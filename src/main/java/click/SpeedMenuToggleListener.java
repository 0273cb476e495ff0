/*
 * Expands or collapses the speed menu layout on click: mode 0 expands it, and every other mode
 * collapses it.
 */
package click;

import android.content.Context;
import android.view.View;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

// 点击监听
public final class SpeedMenuToggleListener implements View.OnClickListener {
    public final int mode;
    public final SpeedMenuControlLayout menuLayout;
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                menuLayout.setExpanded(true);
                return;
            default:
                menuLayout.setExpanded(false);
                return;
        }
    }

    /**
     * The context argument is accepted but not stored; only the layout and the mode are kept.
     */
    public SpeedMenuToggleListener(SpeedMenuControlLayout speedMenuControlLayout, Context context, int mode) {
        this.mode = mode;
        menuLayout = speedMenuControlLayout;
    }
}
