/*
 * TextView that stores a font code and an italic flag read from layout attributes, for subclasses
 * to apply; the base setFont ignores its argument.
 */
package com.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView{
	
    protected int font;
    protected boolean italic;

    public void setFont(int font) {
    }

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if (attrs != null)
        {
            // Attributes are looked up with a null namespace; a missing font defaults to 2, and
            // italic becomes true only for type 2 when font is not -1.
            font = attrs.getAttributeIntValue(null, "my_font", 2);
            int type = attrs.getAttributeIntValue(null, "my_type", 0);
            if (font != -1) italic = type == 2;
        }
    }
	
}
