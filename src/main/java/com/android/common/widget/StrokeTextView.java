/*
 * Applies a bold font to the text view. The constructor loads the font code read by the parent
 * constructor, and setFont reloads using the code passed in without storing it.
 */
package com.android.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelritor.aphone.common.utils.FontUtil;

public class StrokeTextView extends FontTextView {

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontUtil.loadFont(this, font, Typeface.BOLD);
    }

    @Override
    public void setFont(int font) {
        FontUtil.loadFont(this, font, Typeface.BOLD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
