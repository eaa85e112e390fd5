// Stand-in for AndroidViewAnimations' SlideInUp technique: the view fades in while rising by its
// own height into place.
package com.melsaro.sdk.thirdParty.animator;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideInUpAnimator extends TechniqueAnimator {

    @Override
    protected void animateView(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0));
    }
}
