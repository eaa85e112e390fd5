/*
 * Picks one Techniques value uniformly at random and plays it on the given view for 700 ms. Any
 * failure, including an unavailable SHA1PRNG algorithm, is printed and swallowed, so the caller
 * never sees an exception.
 */
package com.melsaro.sdk.thirdParty.animator;

import android.view.View;

import com.melsaro.sdk.util.Logger;

import java.security.SecureRandom;

/**
 * 随机获取一种动画效果
 */
public class RandomAnimator {

    public static void randomAnimate(View view) {
        try {
            int count = Techniques.values().length;
            SecureRandom instance = SecureRandom.getInstance("SHA1PRNG");
            int randomPos = instance.nextInt(count);
            Logger.debug("[randomAnim] randomPos = " + randomPos);
            AnimationComposer.create(Techniques.values()[randomPos]).setDuration(700).playOn(
                    view);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
