// Stand-in for ExoMedia's EMVideoView (not served here): hands on to android.widget.VideoView,
// its default controls a MediaController.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

public class EMVideoView extends VideoView {

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultControlsEnabled(boolean enabled) {
        setMediaController(enabled ? new MediaController(getContext()) : null);
    }
}
