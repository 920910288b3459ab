// Stand-in for AndroidRecording's VisualizerView: the view an audio playback is shown in.
package com.skd.androidrecording.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
