/*
 * ImageView subclass whose one-argument constructor passes null attributes and whose setEnabled
 * override adds nothing to ImageView's own handling.
 */
package com.velderix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
    }
}
