/*
 * Holds two image children and plays a cube turn across them. startCubeAnimation runs
 * CubeLeftOutAnimation on the first child and CubeInAnimation on the second, both for 1000 ms and
 * held at their end state. The two fields are filled only in onFinishInflate, so the layout has to
 * come from XML with two ImageViews as its first children before the animation is started.
 */
package com.melsaro.sdk.core.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CubeLayout extends RelativeLayout {

    /**
     * Null until onFinishInflate runs. A failure there, such as a child that isn't an ImageView,
     * is printed and can leave them unset.
     */
    ImageView leftImage;
    ImageView rightImage;

    public CubeLayout(Context context) {
        this(context, null);
    }

    public CubeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CubeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        try {
            super.onFinishInflate();
            leftImage = (ImageView) this.getChildAt(0);
            rightImage = (ImageView) this.getChildAt(1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void startCubeAnimation() {
        try {

            CubeLeftOutAnimation leftOutAnimation = new CubeLeftOutAnimation();
            leftOutAnimation.setDuration(1000);
            leftOutAnimation.setFillAfter(true);

            CubeInAnimation rightInAnimation = new CubeInAnimation();
            rightInAnimation.setDuration(1000);
            rightInAnimation.setFillAfter(true);

            leftImage.startAnimation(leftOutAnimation);
            rightImage.startAnimation(rightInAnimation);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
