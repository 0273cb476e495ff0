/*
 * Draws this text view's glyphs with a two-colour horizontal linear gradient, rebuilding the
 * shader on layout whenever the bounds change so the gradient always spans the current width.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView3 extends AppCompatTextView {

    public GradientTextView3(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The gradient runs from x=0 to the full view width along y=0, so it varies
            // horizontally only. MIRROR tiling reflects it for any glyphs drawn beyond that width.
            Shader shader = new LinearGradient(0, 0, getWidth(), 0,
                    new int[]{Color.parseColor("#1CD8D2"), Color.parseColor("#93EDC7")}, null, Shader.TileMode.MIRROR);
            TextPaint paint = getPaint();
            paint.setShader(shader);
        }
    }
}
