// Stand-in for AndroidViewAnimations' Techniques (shaded into thirdParty.animator): each technique
// names its TechniqueAnimator class; getAnimator() gives a new one, since the AnimatorSet is per instance.
package com.melsaro.sdk.thirdParty.animator;

public enum Techniques {

    Pulse(PulseAnimator.class),
    SlideInUp(SlideInUpAnimator.class);

    private final Class<? extends TechniqueAnimator> animatorClass;

    Techniques(Class<? extends TechniqueAnimator> animatorClass) {
        this.animatorClass = animatorClass;
    }

    public TechniqueAnimator getAnimator() {
        try {
            return animatorClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + animatorClass.getName(), e);
        }
    }
}
