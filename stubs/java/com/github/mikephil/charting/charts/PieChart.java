// Stand-in for the unserved MPAndroidChart library: a pie chart View drawing each entry as an arc, with hole,
// transparent circle, slice spacing, value texts (inside or outside with a line) and tap-to-highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float centerTextSize = 12f; // dp
    private int centerTextColor = Color.BLACK;
    private boolean highlightPerTapEnabled = true;
    private boolean drawEntryLabels = true;
    private float centerX, centerY, radius; // of the last drawn pie, for taps

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When true the slice values are drawn as percentages of the total. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public float getHoleRadius() {
        return holeRadiusPercent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    public float getTransparentCircleRadius() {
        return transparentCircleRadiusPercent;
    }

    /**
     * Centre text size and colour are only stored in this stub, which draws no centre text. In
     * MPAndroidChart they set the paint of the centre text that the chart draws.
     */
    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public float getCenterTextSize() {
        return centerTextSize;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public int getCenterTextColor() {
        return centerTextColor;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    /** Whether entry labels are drawn on the slices (the app's entries carry no labels). */
    public void setDrawSliceText(boolean enabled) {
        // This setting is only stored, because this stub never draws entry labels. MPAndroidChart
        // draws each entry's label on its slice when it is on.
        drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float total = data.getYValueSum();
        if (total <= 0f) return;
        boolean outside = set.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        centerX = content.centerX();
        centerY = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f * (outside ? 0.6f : 0.9f);
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float shift = dp(6), angle = 270f;
        Paint gap = new Paint(Paint.ANTI_ALIAS_FLAG);
        gap.setStyle(Paint.Style.STROKE);
        gap.setColor(Color.WHITE);
        gap.setStrokeWidth(dp(set.getSliceSpace()));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(i).getValue()) / total;
            if (sweep <= 0f) continue;
            RectF o = oval;
            // A highlighted slice grows by a fixed 6 dp here, whereas MPAndroidChart grows it by
            // the data set's selection shift.
            if (isHighlighted(0, i)) o = new RectF(oval.left - shift, oval.top - shift, oval.right + shift, oval.bottom + shift);
            paint.setColor(set.getColor(i));
            canvas.drawArc(o, angle, sweep, true, paint);
            if (set.getSliceSpace() > 0f && sweep < 360f) canvas.drawArc(o, angle, sweep, true, gap);
            angle += sweep;
        }
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadiusPercent / 100f, paint);
        }
        if (holeRadiusPercent > 0f) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius * holeRadiusPercent / 100f, paint);
        }
        if (set.isDrawValuesEnabled()) drawValues(canvas, set, total, outside);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float total, boolean outside) {
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        paint.setColor(set.getValueTextColor());
        paint.setStrokeWidth(dp(1));
        float angle = 270f;
        float inner = holeRadiusPercent > 0f ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.65f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = Math.abs(set.getEntryForIndex(i).getValue());
            float sweep = 360f * value / total;
            if (sweep <= 0f) continue;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            String text = set.formatValue(usePercentValues ? value / total * 100f : value);
            if (outside) {
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius + radius * set.getValueLinePart1Length();
                float x1 = centerX + r1 * cos, y1 = centerY + r1 * sin;
                float x2 = centerX + r2 * cos, y2 = centerY + r2 * sin;
                float x3 = x2 + (cos >= 0 ? 1 : -1) * radius * set.getValueLinePart2Length();
                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x3, y2, paint);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text, x3 + (cos >= 0 ? 1 : -1) * dp(2), y2 + textPaint.getTextSize() / 3f, textPaint);
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, centerX + inner * cos, centerY + inner * sin + textPaint.getTextSize() / 3f, textPaint);
            }
            angle += sweep;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Index of the slice under (x, y) of the last drawn pie, or -1. */
    private int sliceAt(float x, float y) {
        if (data == null || radius <= 0f) return -1;
        float dx = x - centerX, dy = y - centerY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist > radius || dist < radius * holeRadiusPercent / 100f) return -1;
        float total = data.getYValueSum();
        float touchAngle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - 270f + 720f) % 360f);
        float angle = 0f;
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += 360f * Math.abs(set.getEntryForIndex(i).getValue()) / total;
            if (touchAngle < angle) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub handles taps only and never rotates the pie. In MPAndroidChart, dragging
        // rotates the pie by default.
        if (!isTouchEnabled() || !highlightPerTapEnabled) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slice = sliceAt(event.getX(), event.getY());
            if (slice < 0 || isHighlighted(0, slice)) highlightValues(null);
            else highlightValues(new Highlight[]{new Highlight(slice, 0)});
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
