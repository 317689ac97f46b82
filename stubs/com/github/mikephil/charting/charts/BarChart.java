// Stand-in for MPAndroidChart (not served by a registry here): draws the data's bars as plain
// rectangles, the series side by side in each x slot, scaled to the largest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final Paint paint = new Paint();
    private BarData data;
    private String description;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** There is no animation: the bars are drawn at full height at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals().isEmpty() || data.getDataSets().isEmpty()) {
            return;
        }
        List<BarDataSet> sets = data.getDataSets();
        float max = 0;
        for (BarDataSet set : sets) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float slotWidth = (getWidth() - left - getPaddingRight()) / data.getXVals().size();
        // Each slot holds one bar per series, plus one bar's width of gap.
        float barWidth = slotWidth / (sets.size() + 1);
        for (int s = 0; s < sets.size(); s++) {
            paint.setColor(sets.get(s).getColor());
            for (BarEntry entry : sets.get(s).getEntries()) {
                // Bars with zero or negative values are skipped in this stub, while MPAndroidChart
                // draws negative bars below the axis.
                if (entry.getVal() <= 0) {
                    continue;
                }
                float x = left + entry.getXIndex() * slotWidth + (s + 0.5f) * barWidth;
                canvas.drawRect(x, bottom - (bottom - top) * entry.getVal() / max, x + barWidth, bottom, paint);
            }
        }
    }
}
