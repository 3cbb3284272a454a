package com.pelrelio.widget.common.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelrelio.R;

/**
 * The app's button: primary colour when enabled, grey when disabled.
 */
public class CommonButton extends Button {
    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_common_button);
    }
}
