// Stand-in for AndroidViewAnimations' Pulse technique: the view swells to 1.1 and back.
package com.melsaro.sdk.thirdParty.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class PulseAnimator extends TechniqueAnimator {

    @Override
    protected void animateView(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1, 1.1f, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 1.1f, 1));
    }
}
