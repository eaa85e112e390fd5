/*
 * Lays its children side by side, each measured to exactly this view's width and height, and pages
 * between them by scrolling this view. Touches go to the children until a horizontal move passes
 * the touch slop. From then on onTouchEvent drags scrollX, kept within the pages. On release it
 * snaps with the Scroller to the same or a neighbouring page and tells the ScrollListener.
 * computeScroll advances that snap frame by frame while the view draws.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：子 View 依次横排，每页与本 View 同宽，手指滑动翻页
 */
public class HorizontalView extends ViewGroup {

    private Scroller scroller;
    private ScrollListener scrollListener;
    /**
     * Index of the page the last release snapped to; the swipe test counts from it, not from
     * scrollX.
     */
    private int currentItem;
    private int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // System distance a finger may wander before the move counts as a drag and not a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setCurrentItem(int currentItem) {
        // Only stores the index: nothing scrolls until the next release snaps to currentItem times
        // the width.
        this.currentItem = currentItem;
    }

    /**
     * 在 duration 毫秒内平滑滚动到 (x, y)
     */
    public void smoothScrollTo(int x, int y, int duration) {
        // startScroll takes a start and a delta, so the target is turned into a distance from the
        // current scroll; invalidate starts the draw passes that call computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each draw pass moves the Scroller on; postInvalidate asks for another pass until
        // computeScrollOffset reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children get exact specs, so every child is one full page whatever size it asks for.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width; width 1080 puts child 2 at 2160..3240, so a
            // scrollX of currentItem*width shows page currentItem.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 横向移动超过 touchSlop 时接管事件，点击仍交给子 View
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start points are recorded here because, when a child takes the down event,
                // onTouchEvent never sees it, yet the drag and swipe math needs them.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true the rest of the gesture is taken: the child gets a cancel and
        // later events go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Highest scrollX that still shows the last page: 3 children at width 1080 give
                // 2160, and zero or one child give 0.
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                // A finger moving left by 20 px raises scrollX by 20, so the content follows the
                // finger.
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is settled like a release, so an interrupted drag still ends on a page.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // dx counts from the down point; at width 1080 a swipe must pass 270 px, so -300
                // on page 0 of 3 goes to page 1, while the same swipe on the last page only snaps
                // back.
                float dx = event.getX() - downX;
                // 滑过四分之一屏宽即翻页：手指左滑到下一页，右滑到上一页
                if (dx < -getWidth() / 4f && currentItem < getChildCount() - 1) {
                    currentItem++;
                    if (scrollListener != null) scrollListener.toLeft();
                } else if (dx > getWidth() / 4f && currentItem > 0) {
                    currentItem--;
                    if (scrollListener != null) scrollListener.toRight();
                }
                // The snap runs on every release, also when the page stays, pulling a partial drag
                // back into place; onScrollTo fires even if the index is unchanged.
                smoothScrollTo(currentItem * getWidth(), 0, 300);
                if (scrollListener != null) scrollListener.onScrollTo(currentItem);
                break;
        }
        // Returning true for the down keeps the moves and the release coming to this view.
        return true;
    }

    /**
     * toLeft follows a left swipe to the next page and toRight a right swipe to the previous one;
     * each comes before onScrollTo.
     */
    public interface ScrollListener {
        void onScrollTo(int pos);

        void toLeft();

        void toRight();
    }
}
