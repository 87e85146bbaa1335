package com.renriro.knshAudioBook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewPager that sizes itself to its tallest child and advances one page every 4 seconds.
 */
public class AutoScrollViewPager extends ViewPager {

    private int page = 0;
    private Timer timer;

    public AutoScrollViewPager(@NonNull Context context) {
        super(context);
        setupAutoScroll();
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with an unspecified height so each reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        // The tallest child's height becomes an exact height, e.g. children of 200 and 320 give
        // 320.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer stopped at the last detach starts again.
        if (timer == null) {
            setupAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        timer = null;
        super.onDetachedFromWindow();
    }

    private void setupAutoScroll() {
        timer = new Timer();
        // Ticks on a Timer thread; each step is posted so the adapter and the current page are
        // read and changed on the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                post(() -> {
                    if(getAdapter() == null){
                        return;
                    }
                    // With zero or one page there is nothing to rotate to.
                    if(getAdapter().getCount() == 0 || getAdapter().getCount() == 1){
                        return;
                    }
                    int size = getAdapter().getCount();
                    // Goes on from the page shown, which the user may have swiped to, and wraps
                    // around: with 3 pages the sequence is 1, 2, 0, 1.
                    page = (getCurrentItem() + 1) % size;
                    setCurrentItem(page);
                });
            }
        }, 4000, 4000);
    }
}
