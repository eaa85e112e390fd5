// Stand-in for JiaoZiVideoPlayer's Jzvd: a FrameLayout that plays a JZDataSource through JZMediaSystem
// (android.media.MediaPlayer) on a JZTextureView. One player is current (CURRENT_JZVD) at a time.
// States: 0 normal, 1 preparing, 4 playing, 5 pause, 6 auto-complete, 7 error. Hooks in order: setUp ->
// onStateNormal; startVideo -> onStatePreparing -> (prepared) onStatePlaying -> onInfo(rendering start),
// onProgress every 300 ms while playing; completion -> onAutoCompletion -> onStateAutoComplete; errors ->
// onError -> onStateError.
package com.melsaro.sdk.thirdParty.jzvideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Unlike the library's player, which inflates its views from a layout and keeps saved positions in
 * SharedPreferences, this stub builds its start button in code and keeps positions in a static
 * in-memory map that is lost when the process ends.
 */
public abstract class Jzvd extends FrameLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    static final int PROGRESS_INTERVAL = 300;

    public static Jzvd CURRENT_JZVD;
    static int videoImageDisplayType = 0;
    // Positions saved by goOnPlayOnPause, by url; a later playback of that url starts there.
    static final HashMap<String, Long> SAVED_PROGRESS = new HashMap<>();

    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A lasting loss only pauses here; the library releases all videos on AUDIOFOCUS_LOSS
            // and pauses a playing player only on AUDIOFOCUS_LOSS_TRANSIENT.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                goOnPlayOnPause();
            }
        }
    };

    public int state = STATE_NORMAL;
    public int screen;
    public JZDataSource dataSource;
    public JZMediaInterface mediaInterface;
    public JZTextureView textureView;
    public ViewGroup mpParent;
    public ImageView startButton;
    public AudioManager mAudioManager;
    boolean renderingStarted;
    boolean saveProgress = true;
    int videoGravity = Gravity.CENTER;

    final Handler progressHandler = new Handler(Looper.getMainLooper());
    final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) {
                return;
            }
            // The media player may never report rendering start (no surface yet, or no video track).
            if (!renderingStarted) {
                onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            long position = getCurrentPositionWhenPlaying();
            long duration = getDuration();
            onProgress(duration > 0 ? (int) (position * 100 / duration) : 0, position, duration);
            progressHandler.removeCallbacks(this);
            if (state == STATE_PLAYING) {
                progressHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mpParent = new FrameLayout(context);
        addView(mpParent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) {
                    mediaInterface.pause();
                    onStatePause();
                } else if (state == STATE_PAUSE) {
                    mediaInterface.start();
                    onStatePlaying();
                } else if (state != STATE_PREPARING) {
                    startVideo();
                }
            }
        });
    }

    public void setUp(JZDataSource dataSource, int screen) {
        releaseMedia();
        if (CURRENT_JZVD == this) {
            CURRENT_JZVD = null;
        }
        this.dataSource = dataSource;
        this.screen = screen;
        onStateNormal();
    }

    public void startVideo() {
        if (CURRENT_JZVD != this) {
            releaseAllVideos();
        }
        releaseMedia();
        CURRENT_JZVD = this;
        renderingStarted = false;
        textureView = new JZTextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mediaInterface != null) {
                    mediaInterface.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mediaInterface != null) {
                    mediaInterface.setSurface(null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        mpParent.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, videoGravity));
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The stub always uses JZMediaSystem, whereas the library creates whichever media
        // interface class was set, by reflection, with JZMediaSystem only as its default.
        mediaInterface = new JZMediaSystem(this);
        onStatePreparing();
        mediaInterface.prepare();
    }

    void onPrepared() {
        Long position = saveProgress ? SAVED_PROGRESS.remove(dataSource.url) : null;
        if (position != null) {
            mediaInterface.seekTo(position);
        }
        mediaInterface.start();
        onStatePlaying();
    }

    void onVideoSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.setVideoSize(width, height);
        }
    }

    // Lets the media player go and takes its texture away; the state is the caller's.
    void releaseMedia() {
        progressHandler.removeCallbacks(progressTask);
        if (mediaInterface != null) {
            mediaInterface.release();
            mediaInterface = null;
        }
        if (textureView != null) {
            mpParent.removeView(textureView);
            textureView = null;
        }
    }

    void reset() {
        releaseMedia();
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        onStateNormal();
    }

    public void onStateNormal() {
        state = STATE_NORMAL;
        progressHandler.removeCallbacks(progressTask);
    }

    public void onStatePreparing() {
        state = STATE_PREPARING;
    }

    public void onStatePlaying() {
        state = STATE_PLAYING;
        progressHandler.removeCallbacks(progressTask);
        progressHandler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public void onStatePause() {
        state = STATE_PAUSE;
        progressHandler.removeCallbacks(progressTask);
    }

    public void onStateError() {
        state = STATE_ERROR;
        progressHandler.removeCallbacks(progressTask);
    }

    public void onStateAutoComplete() {
        state = STATE_AUTO_COMPLETE;
        progressHandler.removeCallbacks(progressTask);
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            renderingStarted = true;
        }
    }

    public void onProgress(int progress, long position, long duration) {
    }

    public void onAutoCompletion() {
        SAVED_PROGRESS.remove(dataSource.url);
        onStateAutoComplete();
    }

    public void onError(int what, int extra) {
        releaseMedia();
        onStateError();
    }

    // 0 while there is nothing to ask (normal, preparing, error).
    public long getDuration() {
        if (mediaInterface == null || state < STATE_PLAYING || state == STATE_ERROR) {
            return 0;
        }
        return mediaInterface.getDuration();
    }

    public long getCurrentPositionWhenPlaying() {
        if (mediaInterface == null || (state != STATE_PLAYING && state != STATE_PAUSE)) {
            return 0;
        }
        return mediaInterface.getCurrentPosition();
    }

    public void setSaveProgress(boolean saveProgress) {
        this.saveProgress = saveProgress;
    }

    public void setVideoGravity(int gravity) {
        videoGravity = gravity;
        if (textureView != null) {
            textureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        }
    }

    public void setVideoHeightLP(int height) {
        ViewGroup.LayoutParams params = mpParent.getLayoutParams();
        params.height = height;
        mpParent.setLayoutParams(params);
    }

    /**
     * The library's type 3, original size, is not a case of its own in this stub; JZTextureView
     * measures it like fit (0).
     */
    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
        if (CURRENT_JZVD != null && CURRENT_JZVD.textureView != null) {
            CURRENT_JZVD.textureView.requestLayout();
        }
    }

    public static void releaseAllVideos() {
        if (CURRENT_JZVD != null) {
            Jzvd jzvd = CURRENT_JZVD;
            CURRENT_JZVD = null;
            jzvd.reset();
        }
    }

    public static void goOnPlayOnPause() {
        Jzvd jzvd = CURRENT_JZVD;
        if (jzvd != null && jzvd.state == STATE_PLAYING) {
            if (jzvd.saveProgress) {
                SAVED_PROGRESS.put(jzvd.dataSource.url, jzvd.getCurrentPositionWhenPlaying());
            }
            jzvd.mediaInterface.pause();
            jzvd.onStatePause();
        }
    }

    public static void goOnPlayOnResume() {
        Jzvd jzvd = CURRENT_JZVD;
        if (jzvd != null && jzvd.state == STATE_PAUSE) {
            jzvd.mediaInterface.start();
            jzvd.onStatePlaying();
        }
    }

    // url null clears every saved position.
    public static void clearSavedProgress(Context context, String url) {
        if (url == null) {
            SAVED_PROGRESS.clear();
        } else {
            SAVED_PROGRESS.remove(url);
        }
    }
}
