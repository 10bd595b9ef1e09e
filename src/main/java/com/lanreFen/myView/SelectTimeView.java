/*
 * Draws a vertical picker by hand: data holds the strings and pos is the fractional index at the
 * centre. A drag moves pos directly. Lifting the finger starts a Scroller fling whose end is
 * snapped to a whole item, and computeScroll copies the scroller's offset into pos on each frame.
 * When the fling ends, pos is rounded and the centre string is reported. setData and setSelected
 * jump straight to an index without any callback.
 */
package com.lanreFen.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Wheel of strings (5 rows visible). Drag or fling scrolls it; when it stops on an item, that
 * centre item is the selected value and is reported to the onSelectListener.
 */
public class SelectTimeView extends View {
    private ArrayList<String> data = new ArrayList<>();
    /** centre position in items, fractional while moving */
    private float pos;
    private float lastY;
    private boolean moving;
    /**
     * One row is 40 dp; at density 2 that is 80 px, and onMeasure asks for five rows, which is 400
     * px.
     */
    private final float itemHeight = 40 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller = new Scroller(getContext());
    private VelocityTracker tracker;
    private onSelectListener listener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public SelectTimeView(Context context) {
        super(context);
    }

    public SelectTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        setSelected(0);
    }

    public void setSelected(int index) {
        // Stops any running fling first; otherwise computeScroll would keep overwriting pos with
        // the scroller's position.
        scroller.forceFinished(true);
        pos = index;
        invalidate();
    }

    public void setSelectVaule(String value) {
        int index = data.indexOf(value);
        if (index >= 0) setSelected(index);
    }

    public String getSelectVaule() {
        // Math.round picks the nearest item while the wheel is moving; for example, pos 2.6 gives
        // index 3.
        return data.isEmpty() ? "" : data.get(Math.round(pos));
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (5 * itemHeight), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down one row (80 px at density 2) lowers pos by 1, which
                // brings the earlier item to the centre; the clamp keeps pos between 0 and the
                // last index.
                pos = Math.max(0, Math.min(data.size() - 1, pos - (event.getY() - lastY) / itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                int max = (int) ((data.size() - 1) * itemHeight);
                // The fling works in pixels: pos 2 with 80 px rows starts at y 160, an upward
                // finger velocity is negated into a forward fling, and y is limited to 0 through
                // (size-1)*80.
                scroller.fling(0, (int) (pos * itemHeight), 0, (int) -tracker.getYVelocity(), 0, 0, 0, max);
                // end on a whole item
                scroller.setFinalY((int) (Math.round(scroller.getFinalY() / itemHeight) * itemHeight));
                tracker.recycle();
                tracker = null;
                moving = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pos = Math.max(0, Math.min(data.size() - 1, scroller.getCurrY() / itemHeight));
            invalidate();
        } else if (moving) {
            moving = false;
            // After the snapped fling, a final y of 240 px with 80 px rows gives exactly 3.
            pos = Math.round(pos);
            invalidate();
            if (listener != null) listener.onSelect(getSelectVaule());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.size(); i++) {
            float d = i - pos;
            // Only items within three rows of the centre are drawn.
            if (Math.abs(d) > 3) continue;
            // Text shrinks with distance from the centre: 0.6 of a row high at the centre, 0.3 two
            // rows away, and 0.15 three rows away.
            paint.setTextSize(itemHeight * 0.6f * (1 - Math.abs(d) / 4));
            paint.setColor(Math.abs(d) < 0.5f ? 0xFF333333 : 0xFF999999);
            // Subtracting the mean of ascent and descent puts the middle of the text, not its
            // baseline, on the row's centre line.
            float y = getHeight() / 2f + d * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(data.get(i), getWidth() / 2f, y, paint);
        }
    }
}
