/*
 * Draws twelve pairs of vertical bars, each bar a bitmap stretched into a rectangle whose height
 * is proportional to its value divided by MaxValue. start stores new target arrays and a maximum,
 * then runs a two-second animation whose frames scale the targets from zero up. Each frame writes
 * the scaled values into aniProgressFa and aniProgressYong and calls invalidate, and onDraw reads
 * only those two arrays. These are the arrays created by init, while start only swaps progressFa
 * and progressYong, so the caller's arrays are read and never written. Both arrays passed to start
 * need at least twelve entries.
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
public class Histogram12View extends View {

    public Paint paintFa;
    public Paint paintYong;

    public Bitmap bitmapFa,bitmapYong;

    public Paint titlePaint;

    /**
     * Bar width in dp, and also the offset of the second bar within each slot.
     */
    public int iItemWidth = 8;
    /**
     * Divisor for bar heights; it must be non-null and positive when onDraw runs.
     */
    public Double MaxValue = 10000.00;

    public HistogramAnimation ani;
    public long[] progressFa = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000,
            9000, 10000,9000, 8000};
    public long[] progressYong = {8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000,
            10000,9000, 8000,7000};
    public long[] aniProgressFa;
    public long[] aniProgressYong;

    public Histogram12View(Context context) {
        super(context);
        init();
    }

    public Histogram12View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Zeroes the literal starting values, so every bar is 0 until start is called.
        for(int i = 0;i<12;i++){
            progressFa[i] = 0;
            progressYong[i] = 0;
        }
        // Same array objects as progressFa and progressYong until start replaces those two fields.
        this.aniProgressFa = progressFa;
        this.aniProgressYong = progressYong;
        this.ani = new HistogramAnimation();
        this.ani.setDuration(2000);
        titlePaint = new Paint();

        paintFa = new Paint();
        paintYong = new Paint();

        titlePaint.setColor(Color.BLACK);

        // Fa bars use the orange image and Yong bars the yellow one.
        bitmapFa = BitmapFactory.decodeResource(getResources(),R.drawable.img_cheng_progress);
        bitmapYong = BitmapFactory.decodeResource(getResources(),R.drawable.img_yellow_progress);
    }

    private int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5 +
        // 0.5 = 8.
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(int spVal) {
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
        // Integer division: a 600 px wide view gives 50 px slots, and any remainder is left empty
        // at the right.
        int rectwidth = width/12;

        if (aniProgressFa != null && aniProgressFa.length > 0) {
            for (i = 0; i < aniProgressFa.length; i++) {
                long progress = aniProgressFa[i];
                paintFa.setAntiAlias(true);
                paintFa.setStyle(Paint.Style.FILL);
                paintFa.setTextSize(sp2px(15));
                paintFa.setColor(Color.parseColor("#6DCAEC"));
                Rect rect = new Rect();
                rect.left = i * rectwidth;
                // With density 2 the Fa bar spans i*50 to i*50+16 and the Yong bar i*50+16 to
                // i*50+32.
                rect.right = i * rectwidth + dp2px(iItemWidth);

                // Example: height 300, MaxValue 10000, value 5000, density 2 gives top = 300 - 150
                // + 20 = 170, so the bar is 130 px tall; a value equal to MaxValue still stops 20
                // px below the top edge.
                rect.top = (int) (height - ((double) progress / MaxValue.doubleValue()) * height)+ dp2px(10);
                rect.bottom = height;
                canvas.drawBitmap(bitmapFa, null, rect,paintFa);

                // Indexes the Yong array with the Fa loop counter, so it must be at least as long
                // as aniProgressFa.
                progress = aniProgressYong[i];
                paintYong.setAntiAlias(true);
                paintYong.setStyle(Paint.Style.FILL);
                paintYong.setTextSize(sp2px(15));
                paintYong.setColor(Color.parseColor("#6DCAEC"));
                Rect rectYong = new Rect();
                rectYong.left = i * rectwidth + dp2px(iItemWidth) ;
                rectYong.right = i * rectwidth + dp2px(iItemWidth) + dp2px(iItemWidth);

                rectYong.top = (int) (height - ((double) progress / MaxValue.doubleValue()) * height)+ dp2px(10);
                rectYong.bottom = height;
                canvas.drawBitmap(bitmapYong, null, rectYong,paintYong);

            }
        }
    }

    public final int TRUE = 1;
    public int flag = 2;
    /**
     * 设置所有柱状条的数值并开始动画
     * @param values
     * @param maxValue 最大值
     */
    public void start(boolean isAll,long[] values,long[] valuesYong,Double maxValue) {
        if (values != null) {
            this.progressFa = values;
            this.progressYong = valuesYong;
            // A null maxValue is stored as given and makes onDraw fail at doubleValue.
            this.MaxValue = maxValue;
            // flag 2 lets applyTransformation scale values during the animation.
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
                for (int i = 0; i < aniProgressFa.length; i++) {
                    // The int cast truncates: 5000 at time 0.333 becomes 1665.
                    aniProgressFa[i] = (int) (progressFa[i] * interpolatedTime);
                }
            } else {
                // At time 1.0 the exact target values are copied, so the last frame has no
                // truncation.
                for (int i = 0; i < aniProgressFa.length; i++) {
                    aniProgressFa[i] = progressFa[i];
                }
            }
            if (interpolatedTime < 1.0f && flag == 2) {
                for (int i = 0; i < aniProgressYong.length; i++) {
                    aniProgressYong[i] = (int) (progressYong[i] * interpolatedTime);
                }
            } else {
                for (int i = 0; i < aniProgressYong.length; i++) {
                    aniProgressYong[i] = progressYong[i];
                }
            }

            // Each animation step triggers a redraw with the new values.
            invalidate();
        }
    }
}
