// Stand-in for JiaoZiVideoPlayer's JZTextureView: a TextureView that sizes itself to the video by the display
// type (Jzvd.setVideoImageDisplayType: 0 fit inside, 1 fill the parent, 2 fill and crop).
package com.melsaro.sdk.thirdParty.jzvideo;

import android.content.Context;
import android.view.TextureView;

public class JZTextureView extends TextureView {

    int videoWidth;
    int videoHeight;

    public JZTextureView(Context context) {
        super(context);
    }

    void setVideoSize(int videoWidth, int videoHeight) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.EXACTLY) {
                // A wrapping parent takes its height from the video's aspect ratio.
                width = specWidth;
                height = specWidth * videoHeight / videoWidth;
                if (heightMode == MeasureSpec.AT_MOST && height > specHeight) {
                    height = specHeight;
                    width = specHeight * videoWidth / videoHeight;
                }
            } else if (Jzvd.videoImageDisplayType == 1) {
                width = specWidth;
                height = specHeight;
            } else {
                boolean videoWider = (long) videoWidth * specHeight > (long) specWidth * videoHeight;
                // Fit (0) matches the wider side to the parent, crop (2) the narrower one.
                if (videoWider == (Jzvd.videoImageDisplayType == 2)) {
                    height = specHeight;
                    width = specHeight * videoWidth / videoHeight;
                } else {
                    width = specWidth;
                    height = specWidth * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }
}
