/*
 * Clips this RelativeLayout and its children to a rounded rectangle with 10dp corners, and fills
 * that shape with a fixed colour before the children draw.
 */
package com.pelritor.aphone.ui.series.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.utils.UnitConverter;

public class RoundViewGroup extends RelativeLayout {

    public RoundViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer is used because clipPath is not supported on hardware-accelerated
        // canvases on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save count is restored at the end so the clip does not carry over into later drawing
        // on the same canvas.
        int count = canvas.save();
        int width = getWidth();
        int height = getHeight();
        canvas.clipRect(0, 0, width, height);
        Path path = new Path();
        RectF rect = new RectF(0, 0, width, height);
        path.addRoundRect(rect,
                UnitConverter.dip2px(getContext(), 10),
                UnitConverter.dip2px(getContext(), 10),
                Path.Direction.CW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        // The fill comes before super.dispatchDraw so the children paint on top of it.
        canvas.drawColor(0xccaae1de);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

}
