/*
 * Builds and starts a TechniqueAnimator on a view through a fluent builder. create() takes the
 * animator from the chosen technique, and the setters record duration, interpolator, pivot and
 * repeat count on the builder. playOn() stores the target, copies every builder field into a new
 * composer and calls play(). play() applies the technique to the view, then sets the pivots,
 * timing and listeners, and starts the animation.
 */
package com.melsaro.sdk.thirdParty.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationComposer {

	private TechniqueAnimator animator;
	private long duration;
	private long delay;
	private int repeatCount;
	private Interpolator interpolator;
	private List<Animator.AnimatorListener> listeners;
	private float pivotX;
	private float pivotY;
	private View target;
	private int repeatMode;

	private AnimationComposer(AnimationBuilder builder) {
		this.animator = builder.animator;
		this.duration = builder.duration;
		this.delay = builder.delay;
		this.repeatCount = builder.repeatCount;
		this.repeatMode = builder.repeatMode;
		this.interpolator = builder.interpolator;
		this.pivotX = builder.pivotX;
		this.pivotY = builder.pivotY;
		this.listeners = builder.listeners;
		this.target = builder.target;
	}

	public static AnimationBuilder create(Techniques technique) {
		return new AnimationBuilder(technique);
	}

	private TechniqueAnimator play() {
		// playOn resets the view and adds the technique's animations before any settings are
		// applied; the stored duration and repeat values are only read when start() runs.
		animator.playOn(target);

		// Float.MAX_VALUE means the pivot was never set through setPivot, so the view keeps its
		// current pivot on that axis.
		if (pivotX != Float.MAX_VALUE) {
			target.setPivotX(pivotX);
		}
		if (pivotY != Float.MAX_VALUE) {
			target.setPivotY(pivotY);
		}

		// With the builder defaults this sets 1000 ms, no repeat, RESTART mode, a null
		// interpolator and no delay.
		animator.setDuration(duration).setRepeatCount(repeatCount).setRepeatMode(repeatMode)
				.setInterpolator(interpolator).setStartDelay(delay);

		if (listeners.size() > 0) {
			for (Animator.AnimatorListener animatorListener : listeners) {
				animator.addListener(animatorListener);
			}
		}
		// Must come last, because start() pushes the stored duration and repeat settings into the
		// animator set.
		animator.start();
		return animator;
	}

	public static final class AnimationStarter {

		/**
		 * Both arguments are ignored, so the returned starter gives no access to the running
		 * animation.
		 */
		private AnimationStarter(final TechniqueAnimator animator, final View target) {
		}
	}

	public static final class AnimationBuilder {

		private TechniqueAnimator animator;
		private long duration = 1000;
		private long delay = 0;
		private boolean hasRepeat = false;
		private int repeatCount = 0;
		private int repeatMode = ValueAnimator.RESTART;
		private Interpolator interpolator;
		private List<Animator.AnimatorListener> listeners = new ArrayList<>();
		/**
		 * Float.MAX_VALUE is the "not set" marker that play() checks.
		 */
		private float pivotX = Float.MAX_VALUE;
		private float pivotY = Float.MAX_VALUE;
		private View target;

		private AnimationBuilder(Techniques technique) {
			animator = technique.getAnimator();
		}

		public AnimationBuilder setDuration(long duration) {
			this.duration = duration;
			return this;
		}

		public AnimationBuilder setInterpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		/**
		 * Change the pivot points of the target
		 * 
		 * @return
		 */
		public AnimationBuilder setPivot(float pivotX, float pivotY) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			return this;
		}

		/**
		 * Set times to repeat the animation (-1 for endless loop). Can't be
		 * less than -1
		 * 
		 * @return
		 */
		public AnimationBuilder setRepeatCount(int repeatCount) {
			// The accepted range is -1 and up: -1 loops forever, 0 plays once, and 3 repeats three
			// times for four plays in all.
			if (repeatCount >= -1) {
				hasRepeat = (repeatCount != 0);
				this.repeatCount = repeatCount;
				return this;
			} else {
				// A value below -1, such as -2, throws instead of being clamped.
				throw new RuntimeException("Can not be less than -1, -1 is infinite loop");
			}

		}

		public AnimationStarter playOn(View target) {
			this.target = target;
			// The composer copies the builder's fields, including the same listener list, and
			// starts the animation at once.
			return new AnimationStarter(new AnimationComposer(this).play(), this.target);
		}
	}
}
