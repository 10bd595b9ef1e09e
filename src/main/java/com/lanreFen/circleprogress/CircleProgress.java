/*
 * Custom view that draws a percentage ring. setValue clamps the value and asks for a redraw.
 * onDraw sizes everything from the view's shorter side and draws a grey full circle, then a blue
 * arc clockwise from the top, then the centred "value%" text.
 */
package com.lanreFen.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a percentage (0-100): a grey track, a coloured arc from the top and "value%" in the
 * centre.
 */
public class CircleProgress extends View {
    /**
     * The paint and rectangle are reused on every draw, so onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int value) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // With a 240 px side the stroke is 20 and the oval spans 20 to 220. The stroke is centred
        // on that path, which leaves a 10 px margin.
        float stroke = size / 12;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        // Centres the square in a view that isn't square. A 300x240 view gives size 240 and shifts
        // the oval 30 px to the right.
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // -90 degrees starts the arc at the top, and each percent is 3.6 degrees, so 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, value * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of (ascent + descent) moves the baseline down
        // until the glyphs are centred vertically.
        canvas.drawText(value + "%", oval.centerX(), oval.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
