// Stand-in for AndroidRecording's AdaptiveSurfaceView: the surface a camera preview or a video plays on.
package com.skd.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AdaptiveSurfaceView extends SurfaceView {

    public AdaptiveSurfaceView(Context context) {
        super(context);
    }

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
