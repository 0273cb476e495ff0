/*
 * Edit text that reads the textStyle attribute from the TextViewExt styleable and applies a shared
 * typeface. A value of 0 gives the regular face and 1 gives the medium face. The attributes are
 * read in the constructor before the typeface is applied.
 */
package com.alnolor.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.alnolor.base.model.BaseTypeface;

import com.musicplayer.mp3player.media.musicplayer2020.R;

public class EditTextExt extends AppCompatEditText {

    /**
     * Stays 0 when the layout omits the attribute, which selects the regular face.
     */
    private int textStyle = 0;

    public EditTextExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewExt);
            setAttributes(obtainStyledAttributes);
            // Frees the TypedArray once the value has been copied out.
            obtainStyledAttributes.recycle();
        }

        applyTypeface();
    }

    private void applyTypeface() {
        // Values other than 0 and 1 match no case and keep the typeface set by the superclass.
        switch (textStyle) {
            case 0:
                setTypeface(BaseTypeface.getInstance().getRegular());
                break;
            case 1:
                setTypeface(BaseTypeface.getInstance().getMedium());
                break;
        }
    }

    private void setAttributes(TypedArray arr) {
        if (arr.hasValue(R.styleable.TextViewExt_textStyle)) {
            textStyle = arr.getInt(R.styleable.TextViewExt_textStyle, 0);
        }
    }
}
