/*
 * TextView subclass with no added behaviour; both constructors pass straight to TextView for code
 * and XML inflation.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @description 显示正文内容的TextView
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
