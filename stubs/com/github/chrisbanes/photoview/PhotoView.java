/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), a zoomable ImageView from a library that
 * no registry serves. It is a plain AppCompatImageView with the constructors that layout inflation
 * uses; the app calls no PhotoView-specific members, so no zooming is rebuilt here.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
