/*
 * Applies each integer value of an animation as the horizontal translation of the owner's menu
 * layout, and skips frames while that layout is null.
 */
package floating;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;

public final class OffsetAnimatorListener implements AnimatorUpdateListener {
    public final FloatingLogoController owner;
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // This cast needs an integer animator such as ValueAnimator.ofInt.
        int value = (Integer) animation.getAnimatedValue();
        if (owner.menuLayout != null) {
            owner.menuLayout.setTranslationX(value);
        }
    }
    public OffsetAnimatorListener(FloatingLogoController owner) {
        this.owner = owner;
    }
}
