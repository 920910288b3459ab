/*
 * Ignores repeat clicks: onClick(View) forwards to the abstract no-argument onClick only when at
 * least 800 ms have passed since the last forwarded click.
 */
package com.dallevio.travelbank.utils;

import android.view.View;

/**
 * 800毫秒内的重复点击会被忽略
 */
public abstract class MyOnClickListener implements View.OnClickListener {
    long lastClick = 0;

    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - lastClick >= 800) {
            lastClick = System.currentTimeMillis();
            onClick();
        }
    }

    public abstract void onClick();
}
