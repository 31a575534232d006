/*
 * DateView subclass that keeps DateView's three constructors and overrides getLocale to return
 * English, so anything DateView formats through getLocale comes out in English.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class DateViewInEnglish extends DateView {
    public DateViewInEnglish(Context context) {
        super(context);
    }

    public DateViewInEnglish(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateViewInEnglish(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Locale getLocale() {
        return Locale.ENGLISH;
    }
}
