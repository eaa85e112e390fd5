/*
 * Turns a view about the Y axis into its laid-out place, ending with no change. At
 * interpolatedTime 0 the angle is 50 degrees about the view's left edge at mid-height, and that
 * edge is moved to x equal to width. At 1 the camera offset of -width cancels the post-translate
 * of width and the angle is 0.
 */
package com.melsaro.sdk.core.splash;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.melsaro.sdk.util.Logger;

public class CubeLeftOutAnimation extends Animation {

    private Camera camera;

    private Matrix matrix;

    private int width;
    private int height;

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        matrix = new Matrix();
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        try {
            super.applyTransformation(interpolatedTime, transformation);

            float rotate = 50 * (1 - interpolatedTime);
            camera.save();
            camera.translate(-width * interpolatedTime, 0, 0);
            camera.rotateY(rotate);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.postTranslate(width, height / 2);
            matrix.preTranslate(0, -(height / 2));

            // Runs on every frame that is applied, so it logs the whole 50-to-0 sweep.
            Logger.debug("[CubeLeftOutAnimation] rotate = " + rotate);

            transformation.getMatrix().postConcat(matrix);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
