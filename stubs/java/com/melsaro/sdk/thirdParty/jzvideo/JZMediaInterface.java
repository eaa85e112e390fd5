// Stand-in for JiaoZiVideoPlayer's JZMediaInterface: the media engine a Jzvd drives; it reports back to its Jzvd.
package com.melsaro.sdk.thirdParty.jzvideo;

import android.view.Surface;

public abstract class JZMediaInterface {

    public final Jzvd jzvd;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setSurface(Surface surface);
}
