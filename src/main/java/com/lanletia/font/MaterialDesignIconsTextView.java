package com.lanletia.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A plain TextView; the icons it shows are plain characters (no font files are shipped).
 */
public class MaterialDesignIconsTextView extends AppCompatTextView {

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
