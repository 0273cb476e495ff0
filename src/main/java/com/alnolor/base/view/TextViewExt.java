/*
 * Text view that reads the textStyle attribute in its constructor and applies the medium typeface
 * for 1. Any other value, including a missing attribute, gets the regular face.
 */
package com.alnolor.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alnolor.base.model.BaseTypeface;

import com.musicplayer.mp3player.media.musicplayer2020.R;

public class TextViewExt extends AppCompatTextView {

    private int textStyle = 0;

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewExt);
            setAttributes(obtainStyledAttributes);
            obtainStyledAttributes.recycle();
        }

        applyTypeface();
    }

    private void applyTypeface() {
        // Unlike EditTextExt, unknown values fall back to regular rather than keeping the
        // superclass typeface.
        if (textStyle == 1)
            setTypeface(BaseTypeface.getInstance().getMedium());
        else
            setTypeface(BaseTypeface.getInstance().getRegular());
    }

    private void setAttributes(TypedArray arr) {
        if (arr.hasValue(R.styleable.TextViewExt_textStyle))
            textStyle = arr.getInt(R.styleable.TextViewExt_textStyle, 0);
    }
}
