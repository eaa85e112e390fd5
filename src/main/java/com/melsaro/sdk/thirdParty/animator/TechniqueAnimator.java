/*
 * Base class for one named animation. Subclasses fill the shared AnimatorSet in animateView, and
 * playOn first resets the view's alpha, scale, translation and rotation so every run starts from
 * the same state. The duration, repeat count and repeat mode setters only store their values, and
 * startAnimator pushes them into the set. Delay, interpolator and listeners go straight to the
 * set, so playOn must come before start.
 */
package com.melsaro.sdk.thirdParty.animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class TechniqueAnimator {

    private AnimatorSet animatorSet; //组合动画

    /**
     * Default of 1000 ms, used unless setDuration is called before start.
     */
    private long duration = 1000;   //动画播放时长

    private int repeatCount = 0;

    private int repeatMode =ValueAnimator.RESTART;

    public TechniqueAnimator() {
        animatorSet = new AnimatorSet();
    }

    /**
     * Subclasses add their animations to getAnimatorSet() here.
     */
    protected abstract void animateView(View view);

    /**
     * The reset runs before animateView, so animations that read the view's current values start
     * from the identity state.
     */
    public TechniqueAnimator playOn(View view) {
        resetView(view);
        animateView(view);
        return this;
    }

    public void start() {
        startAnimator();
    }

    public void resetView(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);

    }

    public void startAnimator() {
		// Repeat settings exist on ValueAnimator, not on AnimatorSet, so they are copied to each
		// direct child; children that are not ValueAnimators, such as nested sets, keep their own.
		ArrayList<Animator> childs = animatorSet.getChildAnimations();
		 for (Animator anim : childs) {
	            if (anim instanceof ValueAnimator) {
	                ((ValueAnimator) anim).setRepeatCount(repeatCount);
	                ((ValueAnimator) anim).setRepeatMode(repeatMode);
	            }
	        }
        // AnimatorSet.setDuration overrides each child's duration, so every child runs for this
        // value, for example 700 ms when called from RandomAnimator.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public TechniqueAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }
    
  
	/**
     * 设置动画开始延迟时长
     *
     * @param delay
     * @return TechniqueAnimator
     */
    public TechniqueAnimator setStartDelay(long delay) {
        // Unlike the duration, the delay is applied to the set right away instead of at start.
        getAnimatorSet().setStartDelay(delay);
        return this;
    }

    public TechniqueAnimator addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public TechniqueAnimator setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
    
    /**
     * 设置重复次数
     */
    public TechniqueAnimator setRepeatCount(int count){
    	this.repeatCount = count;
    	return this;
    }
    
    /**
     * 设置重复模式
     */
    public TechniqueAnimator setRepeatMode(int mode){
    	this.repeatMode = mode;
    	return this;
    }
}
