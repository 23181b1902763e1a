/*
 * Draws a dial across the upper half of a circle, with 0 at the left end and maxSpeed at the
 * right. Each setter stores its value and calls invalidate, and onDraw then repaints everything
 * from the fields: first the arcs from coloredRanges in the order they were added, then the ticks
 * and labels, then the needle on top. Only the needle value is clamped to the scale. Ranges and
 * tick settings are used as given.
 */
package com.pelsarex.network_cell_info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A half-circle dial on the 0 to 50 scale: coloured arcs, major ticks with labels, minor ticks
 * between them and a needle at the current speed.
 */
public class SpeedometerView extends View {
    /**
     * Turns a scale value into the text shown at a major tick.
     */
    public interface LabelConverter {
        String getLabelFor(double speed, double maxSpeed);
    }

    final double maxSpeed = 50;
    double speed = 0;
    double majorTickStep = 10;
    int minorTicks = 1;
    LabelConverter labelConverter;
    /**
     * Each entry is {start, end, color}.
     */
    final List<double[]> coloredRanges = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void addColoredRange(double start, double end, int color) {
        // The colour int is kept as a double so that a range fits in one array. onDraw casts it
        // back with (int), which gives the same value because a double holds any int exactly.
        coloredRanges.add(new double[]{start, end, color});
        invalidate();
    }

    /**
     * Values outside the scale are kept at its ends.
     */
    public void setSpeed(double speed) {
        this.speed = Math.max(0, Math.min(maxSpeed, speed));
        invalidate();
    }

    /**
     * 0 sits at the left end of the dial (180 degrees) and maxSpeed at the right end (360).
     */
    private float angleOf(double value) {
        // For example, 25 gives 180 + 180 * 25 / 50 = 270 degrees, which points straight up,
        // because canvas angles grow clockwise from the +x axis with y pointing down.
        return (float) (180 + 180 * value / maxSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The centre sits near the bottom so the upper half-circle fills the view. The radius is
        // the smaller of half the width and 0.9 of the height, times 0.85 to leave room for the
        // stroke.
        float cy = getHeight() * 0.9f;
        float radius = Math.min(cx, cy) * 0.85f;
        if (radius <= 0) {
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.1f);
        for (double[] range : coloredRanges) {
            paint.setColor((int) range[2]);
            canvas.drawArc(oval, angleOf(range[0]), angleOf(range[1]) - angleOf(range[0]), false, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius * 0.12f);
        paint.setTextAlign(Paint.Align.CENTER);
        // With majorTickStep 10 and minorTicks 1, minorStep is 5 and i runs from 0 to 10. Every
        // second index gives a major, labelled tick at 0, 10, 20 and so on up to 50. The 1e-9
        // slack keeps the last tick when i * minorStep rounds slightly above maxSpeed.
        double minorStep = majorTickStep / (minorTicks + 1);
        for (int i = 0; i * minorStep <= maxSpeed + 1e-9; i++) {
            double value = i * minorStep;
            boolean major = i % (minorTicks + 1) == 0;
            paint.setStrokeWidth(major ? 4 : 2);
            drawRadial(canvas, cx, cy, angleOf(value), radius * (major ? 0.78f : 0.85f), radius * 0.95f);
            if (major && labelConverter != null) {
                double rad = Math.toRadians(angleOf(value));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(labelConverter.getLabelFor(value, maxSpeed),
                        cx + (float) Math.cos(rad) * radius * 0.62f, cy + (float) Math.sin(rad) * radius * 0.62f, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6);
        drawRadial(canvas, cx, cy, angleOf(speed), 0, radius * 0.9f);
    }

    private void drawRadial(Canvas canvas, float cx, float cy, float angle, float from, float to) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        canvas.drawLine(cx + cos * from, cy + sin * from, cx + cos * to, cy + sin * to, paint);
    }
}
