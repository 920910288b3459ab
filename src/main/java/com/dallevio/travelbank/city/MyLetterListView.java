/*
 * Draws a vertical A to Z index and turns touches on it into letter callbacks for the city list.
 * onDraw divides the height into 26 equal slots and highlights the slot in mChoose; onTouchEvent
 * maps the touch y to a slot, updates mChoose and redraws. The listener receives a letter each
 * time the touched slot changes and once more when the touch ends.
 */
package com.dallevio.travelbank.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * -1 means no letter is pressed, so onDraw highlights none.
     */
    private int mChoose = -1; // 当前按下的字母

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot height per letter, e.g. 520 px tall gives 20 px per slot.
        float single = (float) getHeight() / LETTERS.length;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text fills 80% of a slot but at most 70% of the width, so narrow views shrink the
        // letters.
        mPaint.setTextSize(Math.min(single * 0.8f, getWidth() * 0.7f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3888FF") : Color.GRAY);
            // The baseline sits at 0.8 of each slot, leaving room below for descenders.
            canvas.drawText(LETTERS[i], getWidth() / 2f, single * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would divide by zero in the index calculation below.
        if (getHeight() <= 0) {
            return false;
        }
        // Maps y to a slot, e.g. y=130 on a 520 px view gives 130/520*26 = 6.5, truncated to 6,
        // which is "G".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps touches dragged above or below the view to A or Z.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Fires only when the slot changes, so a finger held on one letter doesn't repeat
                // the callback.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight before redrawing; the end callback reports the letter under
                // this final event.
                mChoose = -1;
                if (mListener != null) {
                    mListener.onTouchingLetterEnd(LETTERS[index]);
                }
                invalidate();
                return true;
            default:
                // Other actions fall through to View's default handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * 字母改变和松开的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchingLetterEnd(String s);
    }
}
