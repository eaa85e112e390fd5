/*
 * Landscape variant of the reward video screen. After the base onCreate, it sets the landscape
 * layout, assigns each inherited view field from that layout, and only then calls setupAd.
 */
package com.melsaro.sdk.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.widget.MyCircleProgress;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;

/**
 * 横屏激励视频页：设置布局，绑定父类留给子类的 View，然后开始展示
 */
public class LandscapeRewardActivity extends RewardVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set after super.onCreate, so the base onCreate runs before any of these
        // views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mery_activity_reward_landscape);
        videoPlayer = (MyVideoPlayer) findViewById(R.id.mvp_arp_video);
        volumeLayout = (RelativeLayout) findViewById(R.id.rl_arp_volume);
        touchLayout = (RelativeLayout) findViewById(R.id.rl_rsi_touch);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_arp_bottom);
        volumeView = (ImageView) findViewById(R.id.iv_arp_volume);
        progressRing = (MyCircleProgress) findViewById(R.id.mcp_arp_progress);
        adIconView = (ImageView) findViewById(R.id.iv_rsi_icon);
        titleText = (TextView) findViewById(R.id.tv_rsi_title);
        descText = (TextView) findViewById(R.id.tv_rsi_desc);
        countdownText = (TextView) findViewById(R.id.tv_arp_countdown);
        actionButton = (Button) findViewById(R.id.btn_rsi_action);
        // setupAd runs only after every view field above is assigned, so any base-class use of
        // them sees the landscape views.
        setupAd();
    }
}
