package com.velderix.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image view that turns its image against the device's rotation, so it stays upright.
 */
public class RotateImageView extends TwoStateImageView implements Rotatable {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        setRotation(-orientation);
    }
}
