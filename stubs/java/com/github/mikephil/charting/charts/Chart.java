// Stand-in for the unserved MPAndroidChart library: base chart View that keeps its data, description, legend and
// highlights and draws the legend; subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    /**
     * The description is kept but never drawn, while the library draws its text at the bottom
     * right of the chart by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    protected Highlight[] highlighted;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The flag is only stored, because this stub handles no touch input. Taps never highlight
     * entries and gestures never pan or zoom the chart, unlike in the library.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Highlights the given entries; null clears all highlights. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    protected boolean isHighlighted(int dataSetIndex, float x) {
        if (highlighted == null) return false;
        for (Highlight h : highlighted) if (h.getDataSetIndex() == dataSetIndex && h.getX() == x) return true;
        return false;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the data inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) dp(250);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF content = new RectF(getPaddingLeft() + dp(8), getPaddingTop() + dp(8),
                getWidth() - getPaddingRight() - dp(8), getHeight() - getPaddingBottom() - dp(8));
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", content.centerX(), content.centerY(), textPaint);
            return;
        }
        if (legend.isEnabled()) {
            float size = dp(10);
            content.bottom -= size + dp(8);
            float x = content.left;
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(size);
            textPaint.setColor(Color.BLACK);
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, content.bottom + dp(8), x + size, content.bottom + dp(8) + size, paint);
                x += size + dp(4);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, content.bottom + dp(8) + size, textPaint);
                x += textPaint.measureText(label) + dp(12);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (content.width() > 0 && content.height() > 0) drawData(canvas, content);
    }
}
