/*
 * Draws a round progress indicator. A translucent white full ring sits under an opaque blue arc
 * that starts at the top and sweeps clockwise by 360 degrees times the progress, so 0.25 gives a
 * quarter circle. setProgress stores the value and invalidates the view, so the next onDraw picks
 * it up.
 */
package com.gardedor.android.melbedex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring showing playback progress: a faint full circle with a bright arc from the top that follows
 * the progress, from 0 to 1. Animated through the "progress" property.
 */
public class HoloCircularProgressBar extends View {
    private final Paint _trackPaint;
    private final Paint _progressPaint;
    private final RectF _bounds = new RectF();
    private float _progress;

    public HoloCircularProgressBar(Context context) {
        super(context);
        // A 3 dp stroke is converted to pixels using the display density, so density 2 gives 6 px.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        _trackPaint = newStrokePaint(Color.argb(96, 255, 255, 255), stroke);
        _progressPaint = newStrokePaint(Color.rgb(0x33, 0xB5, 0xE5), stroke);
    }

    private static Paint newStrokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    public float getProgress() {
        return _progress;
    }

    public void setProgress(float progress) {
        _progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the path, so the oval is inset by half the stroke. Without the
        // inset, the outer half of the ring would be clipped at the view's edges.
        float inset = _progressPaint.getStrokeWidth() / 2;
        _bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(_bounds, 0, 360, false, _trackPaint);
        // Android measures angles clockwise from three o'clock, so -90 starts the arc at twelve.
        canvas.drawArc(_bounds, -90, 360 * _progress, false, _progressPaint);
    }
}
