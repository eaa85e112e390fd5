package com.melsaro.sdk.thirdParty.jzvideo;

/**
 * Process-wide record of the autoplaying video: which player owns playback (its hash), that player's bottom
 * edge on screen, and whether it is showing. Every MyVideoPlayer's LayoutTimerTask reads and writes it, on the
 * timer thread, to decide which fully visible player plays.
 */
public class PlayStatus {
    private static final PlayStatus instance = new PlayStatus();

    private volatile int showingVideoTrueBottom = 0;
    private volatile int showingVideoHash = 0;
    private volatile boolean showing = false;

    public static PlayStatus getInstance() {
        return instance;
    }

    public int getShowingVideoTrueBottom() {
        return showingVideoTrueBottom;
    }

    public void setShowingVideoTrueBottom(int showingVideoTrueBottom) {
        this.showingVideoTrueBottom = showingVideoTrueBottom;
    }

    public int getShowingVideoHash() {
        return showingVideoHash;
    }

    public void setShowingVideoHash(int showingVideoHash) {
        this.showingVideoHash = showingVideoHash;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
