/*
 * A DialogFragment that, when first started, captures the activity's decor view, shrinks and
 * box-blurs it, and lays the result over the screen behind the dialog. onStart adds the overlay
 * once and onDismiss removes it, with mBlurredView recording whether an overlay is currently
 * attached. The blur runs synchronously on the calling thread.
 */
package com.dallevio.travelbank.blur;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 显示时把背后的界面模糊掉的对话框
 */
public class SupportBlurDialogFragment extends DialogFragment {

	/** 模糊前先缩小的倍数 */
	private static final int DOWN_SCALE = 8;
	/** 模糊半径(缩小后的像素) */
	private static final int RADIUS = 2;

	private ImageView mBlurredView;

	@Override
	public void onStart() {
		super.onStart();
		// The null check stops a second overlay from being added when onStart runs again, e.g.
		// after returning from the background.
		if (mBlurredView == null && getActivity() != null) {
			ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
			Bitmap blurred = blur(decorView);
			// blur returns null when the decor view is too small to shrink, in which case no
			// overlay is added.
			if (blurred != null) {
				mBlurredView = new ImageView(getActivity());
				mBlurredView.setScaleType(ImageView.ScaleType.FIT_XY);
				mBlurredView.setImageBitmap(blurred);
				// The dialog sits in its own window, so this full-size view covers only the
				// activity content behind it; FIT_XY stretches the small bitmap back to full size.
				decorView.addView(mBlurredView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mBlurredView != null) {
			((ViewGroup) mBlurredView.getParent()).removeView(mBlurredView);
			mBlurredView = null;
		}
	}

	/**
	 * 截取界面, 缩小后做一次盒式模糊
	 */
	private Bitmap blur(View view) {
		// Integer division by 8: a 1080x1920 view gives a 135x240 bitmap, and anything under 8 px
		// on a side gives 0 and returns null.
		int w = view.getWidth() / DOWN_SCALE;
		int h = view.getHeight() / DOWN_SCALE;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scaling the canvas draws the whole full-size view into the small bitmap.
		canvas.scale(1f / DOWN_SCALE, 1f / DOWN_SCALE);
		view.draw(canvas);
		int[] src = new int[w * h];
		// A separate output array keeps already-blurred pixels from feeding into their neighbours'
		// averages.
		int[] dst = new int[w * h];
		bitmap.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Averages a 5x5 window; near edges only in-bounds pixels count, so a corner
				// averages 9 pixels and an interior pixel 25.
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						int xx = x + dx, yy = y + dy;
						if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
							int c = src[yy * w + xx];
							// The unsigned shift keeps alpha in 0..255 instead of sign-extending
							// it.
							a += c >>> 24;
							r += (c >> 16) & 0xff;
							g += (c >> 8) & 0xff;
							b += c & 0xff;
							n++;
						}
					}
				}
				// n is at least 1 because the centre pixel is always in bounds, and each average
				// stays within 0..255 so channels don't overlap.
				dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		bitmap.setPixels(dst, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
