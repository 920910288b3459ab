/*
 * EditText that draws a horizontal rule under each text line, then the text over them.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dallevio.travelbank.R;
import com.dallevio.travelbank.utils.UIUtils;

/**
 * 每行文字下面带横线的输入框
 */
public class DividerEditText extends EditText {
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();

	public DividerEditText(Context context) {
		this(context, null);
	}

	public DividerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(UIUtils.getColor(R.color.divider_bg));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// 横线铺满整个输入框, 文字超出时随文字增加
		int count = Math.max(getLineCount(), getHeight() / lineHeight);
		int baseline = getLineBounds(0, mRect);
		for (int i = 0; i < count; i++) {
			canvas.drawLine(mRect.left, baseline + 1, mRect.right, baseline + 1, mPaint);
			baseline += lineHeight;
		}
		// The text is drawn after the rules so it lies on top of them.
		super.onDraw(canvas);
	}
}
