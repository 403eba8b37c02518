package com.lanletia.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A plain TextView (no font files are shipped).
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
