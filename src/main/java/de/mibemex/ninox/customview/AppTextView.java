/*
 * A text view that can swap its background for a filled shape with a one-pixel border and its own
 * radius at each corner.
 */
package de.mibemex.ninox.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import b.a.g.w;

public class AppTextView extends w {

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundedStrokeBackground(int topLeft, int topRight, int bottomRight, int bottomLeft, int solidColor, int strokeColor) {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(solidColor);
        backgroundShape.setStroke(1, strokeColor);
        // setCornerRadii wants eight values, an x and a y radius per corner in the order top-left,
        // top-right, bottom-right, bottom-left, so each int is given twice to make circular
        // corners.
        backgroundShape.setCornerRadii(new float[] { topLeft, topLeft,
                                                     topRight, topRight,
                                                     bottomRight, bottomRight,
                                                     bottomLeft, bottomLeft});
        setBackground(backgroundShape);
    }
}
