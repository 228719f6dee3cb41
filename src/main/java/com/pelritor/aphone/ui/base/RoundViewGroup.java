/*
 * Layout that draws its children clipped to a rounded rectangle with a 10 dp corner radius, over a
 * fixed fill color. dispatchDraw saves the canvas, clips it, paints the fill, draws the children
 * and restores the canvas.
 */
package com.pelritor.aphone.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.utils.UnitConverter;

/**
 * 带圆角的ViewGroup
 */
public class RoundViewGroup extends RelativeLayout {
     public RoundViewGroup(Context context, AttributeSet attrs) {
          super(context, attrs);
          // A software layer is used because clipPath is not supported on hardware-accelerated
          // canvases in older Android versions.
          setLayerType(View.LAYER_TYPE_SOFTWARE, null);
     }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
     protected void dispatchDraw(Canvas canvas) {
          int save = canvas.save();

          int w = getWidth();
          int h = getHeight();

          canvas.clipRect(0, 0, w, h);
          Path path = new Path();
          path.addRoundRect(new RectF(0,0, w, h), UnitConverter.dip2px(getContext(), 10.0F), UnitConverter.dip2px(getContext(), 10.0F), Path.Direction.CW);
     	canvas.clipPath(path, Region.Op.INTERSECT);

    	// The fill is drawn inside the clip before the children, so it serves as the rounded
    	// background.
    	canvas.drawColor(0xccaae1de);
    
    	super.dispatchDraw(canvas);
    
    	// Restoring to the saved count keeps the clip from affecting drawing after this view.
    	canvas.restoreToCount(save);
    }
}
