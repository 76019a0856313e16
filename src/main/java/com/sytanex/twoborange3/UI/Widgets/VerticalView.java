/*
 * TextView that measures with width and height swapped and draws its normal text layout on a
 * canvas rotated by 90 or -90 degrees, so the text appears sideways. The constructor reads the
 * asButton attribute to pick button or text styling. It also fixes the direction once: bottom
 * gravity means counter-clockwise, and anything else means clockwise.
 */
package com.sytanex.twoborange3.UI.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sytanex.twoborange3.R;

/**
 * A TextView that draws its text rotated by 90 degrees, clockwise or counter-clockwise.
 */
public class VerticalView extends TextView {

    final boolean clockwise;

    public VerticalView(final Context context, final AttributeSet attrs) {
        // The style is chosen before super runs, so a true asButton gives button styling; the
        // attribute defaults to false.
        super(context, attrs, readAsButtonAttr(context, attrs) ? android.R.attr.buttonStyle : android.R.attr.textViewStyle);

        // Bottom gravity is drawn counter-clockwise, turned into top gravity.
        final int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Keeps the horizontal bits and swaps BOTTOM for TOP, so BOTTOM|LEFT becomes TOP|LEFT.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            clockwise = false;
        } else {
            clockwise = true;
        }
    }

    private static boolean readAsButtonAttr(final Context context, final AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VerticalView);
        final boolean result = attributes.getBoolean(R.styleable.VerticalView_asButton, false);
        attributes.recycle();
        return result;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measures as a normal TextView with the specs swapped, then swaps the result, so text
        // measuring 200x40 gives a 40x200 view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final TextPaint textPaint = getPaint();
        // Color and drawable state are set by hand because this method draws the layout itself and
        // never calls super.onDraw.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();
        if (clockwise) {
            // Translating by the width and then rotating puts the layout origin at the top-right
            // corner, with text running downward. The other branch starts at the bottom-left, with
            // text running upward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        // Padding is applied in the rotated frame, so the text's left padding runs along the
        // view's height.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
