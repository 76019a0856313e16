/*
 * Span that sets a fixed Typeface on the paint for both drawing and measuring, so text is sized
 * with the same font it is drawn in.
 */
package com.sytanex.twoborange3.UI;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    CustomTypefaceSpan(final String family, final Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(final Paint paint, final Typeface tf) {
        final Typeface old = paint.getTypeface();
        // A paint with no typeface counts as NORMAL.
        final int oldStyle = old == null ? Typeface.NORMAL : old.getStyle();

        // Styles the old paint asked for but the new face lacks are faked. For example, an old
        // BOLD_ITALIC (3) over a NORMAL (0) face gives fake 3, so fake bold and a -0.25 skew are
        // both set.
        final int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
