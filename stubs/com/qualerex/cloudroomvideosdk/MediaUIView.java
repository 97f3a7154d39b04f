// Stand-in for the video SDK's media (shared video file) view.
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;

public class MediaUIView extends CRGLTextureView {
    public MediaUIView(Context context) {
        super(context);
    }

    public MediaUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
