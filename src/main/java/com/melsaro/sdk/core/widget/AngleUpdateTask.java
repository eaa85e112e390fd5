/*
 * Carries one angle reading and, when run, hands it to the listener's ad view through
 * onAngleChanged.
 */
package com.melsaro.sdk.core.widget;

class AngleUpdateTask implements Runnable {

    final int angle;
    final ShakeAngleListener listener;

    AngleUpdateTask(ShakeAngleListener listener, int angle) {
        this.listener = listener;
        this.angle = angle;
    }

    @Override
    public void run() {
        listener.adView.onAngleChanged(angle);
    }
}
