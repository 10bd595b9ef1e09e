/*
 * Draws thirty-one single bars as stretched bitmaps, with heights proportional to value divided by
 * MaxValue. start picks the yellow or orange image from isAll, accepts only a 31-entry array, and
 * runs a two-second animation. Each frame scales the targets into aniProgress and invalidates, and
 * onDraw reads only aniProgress. aniProgress is always the array created by init, so the caller's
 * array is read and not written.
 */
package com.lanreFen.myView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.aliyun.iot.demo.R;

/**
 * @desc 柱状图
 */
public class Histogram30View extends View {

    public Paint paint;
    public Bitmap bitmap;

    public Paint titlePaint;

    /**
     * Bar width in dp, and also the bar's left offset inside its slot.
     */
    public int iItemWidth = 5;
    /**
     * Divisor for bar heights; it must be non-null and positive whenever onDraw runs.
     */
    public Double MaxValue = 10000.00;

    public HistogramAnimation ani;
    public long[] progress = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000,
            9000, 10000,9000, 8000,7000, 6000, 5000, 4000, 3000, 2000, 1000,2000, 3000, 4000,
            5000, 6000, 7000, 8000,9000, 10000,9000, 8000,7000};
    public long[] aniProgress;
    public int flag;

    public Histogram30View(Context context) {
        super(context);
        init();
    }

    public Histogram30View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Zeroes all 31 literal values, so the chart is empty until start is called.
        for(int i = 0;i<31;i++){
            progress[i] = 0;
        }
        // Same array object as progress until start replaces progress.
        this.aniProgress = progress;
        this.ani = new HistogramAnimation();
        this.ani.setDuration(2000);
        titlePaint = new Paint();

        paint = new Paint();

        titlePaint.setColor(Color.BLACK);

        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_cheng_progress);
    }

    private int dp2px(float dpVal) {
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(int spVal) {
        // Rounds to nearest pixel using the font scale, for example 12sp at 1.5 is 18.5, truncated
        // to 18.
        return (int) (spVal * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(sp2px(12));// 字体大小
        titlePaint.setAntiAlias(true);// 去锯齿
        titlePaint.setStyle(Paint.Style.FILL);

        int i;
        // With width 620 each slot is 20 px; at density 2 a bar covers i*20+10 to i*20+20.
        int rectwidth = width/31;

        if (aniProgress != null && aniProgress.length > 0) {
            for (i = 0; i < aniProgress.length; i++) {
                long progress = aniProgress[i];
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sp2px(15));
                paint.setColor(Color.parseColor("#6DCAEC"));
                Rect rect = new Rect();
                rect.left = i * rectwidth + dp2px(iItemWidth) ;
                rect.right = i * rectwidth + dp2px(iItemWidth) + dp2px(iItemWidth);

                // Example: height 200, MaxValue 100, value 25, density 1 gives top = 200 - 50 + 10
                // = 160.
                rect.top = (int) (height - ((double) progress / MaxValue.doubleValue()) * height)+ dp2px(10);
                rect.bottom = height;
                canvas.drawBitmap(bitmap, null, rect,paint);

            }
        }
    }

    public final int TRUE = 1;
    /**
     * 设置所有柱状条的数值并开始动画
     * @param values
     * @param maxValue 最大值
     */
    public void start(boolean isAll,long[] values,Double maxValue) {

        // The image is replaced even when the values below are rejected.
        if(isAll)
            bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_yellow_progress);
        else
            bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_cheng_progress);

        // Arrays of any other length, or null, are ignored and no animation starts.
        if (values != null && values.length == 31) {
            this.progress = values;
            this.MaxValue = maxValue;
            flag = 2;
            startAnimation(ani);
        }
    }

    /**
     * 柱状条增长动画
     */
    public class HistogramAnimation extends Animation {
        private HistogramAnimation() {}

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f && flag == 2) {
                for (int i = 0; i < aniProgress.length; i++) {
                    // Truncating cast: 7000 at time 0.5 is 3500, and 333 at 0.5 is 166.
                    aniProgress[i] = (int) (progress[i] * interpolatedTime);
                }
            } else {
                // The final frame, at time 1.0, copies exact values, so the bars end at their
                // targets.
                for (int i = 0; i < aniProgress.length; i++) {
                    aniProgress[i] = progress[i];
                }
            }

            invalidate();
        }
    }
}
