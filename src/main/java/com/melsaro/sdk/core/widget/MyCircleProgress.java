/*
 * Draws a round progress indicator centred in the view from four values, each setter storing its
 * value and asking for a redraw. onDraw fits everything into the smaller side of the view: a
 * filled disc first, then a full ring over its edge, then the progress arc drawn in the same
 * stroke on top of the ring.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：实心圆心、环形底色和 0..100 的进度弧（从顶部顺时针）
 */
public class MyCircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Every color stays 0, which is fully transparent, until its setter is called.
     */
    private int backGroundColor;
    private int ringBackgroundColor;
    private int progressColor;
    /**
     * Used as given: onDraw maps it linearly to degrees of sweep.
     */
    private int progress;

    public MyCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundColor(int color) {
        this.backGroundColor = color;
        invalidate();
    }

    public void setRingBackgroundColor(int color) {
        this.ringBackgroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgress(int percent) {
        this.progress = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float ringWidth = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by half the stroke so the ring's outer edge meets the smaller
        // side; size 200 gives ring 20, radius 90, and a ring spanning 80 to 100.
        float radius = (size - ringWidth) / 2;

        //圆心
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backGroundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        //圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringBackgroundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        //进度
        paint.setColor(progressColor);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at 12 o'clock and a positive sweep runs clockwise; progress 45 sweeps
        // 162 degrees.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);
    }
}
