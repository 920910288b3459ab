/*
 * An ImageView that draws a precomputed composite bitmap on top of its normal content. The
 * composite is built once in initView: the first drawable is painted, then the second is painted
 * with SRC_OUT. This leaves the second image only where the first was transparent. onDraw lets the
 * superclass draw first, then places the composite at the top-left corner.
 */
package com.dallevio.travelbank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dallevio.travelbank.R;

public class SexangleImageView extends ImageView {
    private Bitmap mDstBitmap, mSrcBitmap, mOut;
    private Paint mPaint;

    public SexangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SexangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SexangleImageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mDstBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_user_bg);
        mSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ssdk_oks_logo_qq);
        // The output takes the second image's size, so any part of the first image beyond those
        // bounds is clipped.
        mOut = Bitmap.createBitmap(mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mOut);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(mDstBitmap, 0, 0, mPaint);
        // SRC_OUT keeps source pixels scaled by the inverse of destination alpha. Where the first
        // image is fully opaque, the result becomes transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(mSrcBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null paint draws the composite unscaled at (0,0), regardless of the view's size or
        // scale type.
        canvas.drawBitmap(mOut, 0, 0, null);
    }
}
