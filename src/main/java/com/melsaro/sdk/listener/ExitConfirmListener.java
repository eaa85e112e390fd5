/*
 * Two callbacks, one for each choice in an exit prompt.
 */
package com.melsaro.sdk.listener;

/**
 * 激励视频退出确认：继续观看，或放弃奖励退出。
 */
public interface ExitConfirmListener {
    void resume();

    void cancel();
}
