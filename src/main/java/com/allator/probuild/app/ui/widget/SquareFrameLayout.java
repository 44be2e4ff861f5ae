package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    private double widthRatio = 1;
    private double heightRatio = 1;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get size of width axis of parent
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        // Create new measure spec for the height axis of this view
        int widthMeasureSpecNew = View.MeasureSpec.makeMeasureSpec((int)(widthSize * (heightRatio / widthRatio)), View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, widthMeasureSpecNew);
    }

}
