/*
 * Provides the Roboto Regular and Medium typefaces from app assets through a lazily created
 * singleton.
 */
package com.alnolor.base.model;

import android.graphics.Typeface;

import app.billing.ScreenSize;

public class BaseTypeface {
    private static BaseTypeface instance;

    public static BaseTypeface getInstance() {
        if(instance==null) instance = new BaseTypeface();
        return instance;
    }

    private Typeface Regular;

    public Typeface getRegular() {
        // Each font is loaded from assets on its first request, then reused.
        if (Regular == null) {
            Regular = Typeface.createFromAsset(ScreenSize.getContext().getAssets(),
                    "fonts/Roboto-Regular.ttf");
        }
        return Regular;
    }

    private Typeface Medium;

    public Typeface getMedium() {
        if (Medium == null) {
            Medium = Typeface.createFromAsset(ScreenSize.getContext().getAssets(),
                    "fonts/Roboto-Medium.ttf");
        }
        return Medium;
    }
}
