// Stand-in for the unserved MPAndroidChart library: a bar chart View drawing each entry as a rectangle from 0 to y.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    /**
     * Every bar in this stub is this fixed width, which matches the library's default. The
     * library, however, lets the bar width be set on the chart data.
     */
    private static final float BAR_WIDTH = 0.85f; // in x units
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When true the x range is widened by half a bar on both sides so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    public boolean isFitBarsEnabled() {
        return fitBars;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        float pad = fitBars ? BAR_WIDTH / 2f : 0f;
        xMin -= pad;
        xMax += pad;
        if (xMax - xMin < BAR_WIDTH) { xMin -= BAR_WIDTH / 2f; xMax += BAR_WIDTH / 2f; }
        if (yMax == yMin) yMax = yMin + 1f;
        content.top += dp(14); // room for the value texts
        float sx = content.width() / (xMax - xMin), sy = content.height() / (yMax - yMin);
        float zeroY = content.bottom - (0f - yMin) * sy;
        canvas.save();
        canvas.clipRect(content.left, content.top - dp(14), content.right, content.bottom);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            // Value text is capped at 12dp here, so larger sizes set on a data set are drawn
            // smaller than the library would draw them. No axes or grid lines are drawn either,
            // only the zero line.
            textPaint.setTextSize(dp(Math.min(set.getValueTextSize(), 12f)));
            textPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = content.left + (e.getX() - BAR_WIDTH / 2f - xMin) * sx;
                float right = content.left + (e.getX() + BAR_WIDTH / 2f - xMin) * sx;
                float top = content.bottom - (e.getY() - yMin) * sy;
                paint.setColor(set.getColor(i));
                if (isHighlighted(s, e.getX())) paint.setAlpha(120);
                canvas.drawRect(left, Math.min(top, zeroY), right, Math.max(top, zeroY), paint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(set.formatValue(e.getY()), (left + right) / 2f, Math.min(top, zeroY) - dp(3), textPaint);
                }
            }
        }
        canvas.restore();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(content.left, zeroY, content.right, zeroY, paint);
    }
}
