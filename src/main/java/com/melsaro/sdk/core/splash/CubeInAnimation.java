/*
 * Slides and turns a view about the Y axis, starting from no change at all. At interpolatedTime 0
 * the camera offset of width cancels the pre-translate of -width and the angle is 0. At 1 the view
 * is turned -50 degrees about its right edge at mid-height, and that edge is placed at x 0.
 */
package com.melsaro.sdk.core.splash;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CubeInAnimation extends Animation {

    /**
     * Created in initialize, which Android calls before any frame is applied.
     */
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

            float rotate = -50 * interpolatedTime;
            camera.save();
            camera.translate((width - width * interpolatedTime), 0, 0);
            camera.rotateY(rotate);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.postTranslate(0, height / 2);
            matrix.preTranslate(-width, -height / 2);
            transformation.getMatrix().postConcat(matrix);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
