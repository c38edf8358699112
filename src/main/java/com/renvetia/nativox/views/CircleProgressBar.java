/*
 * A custom view that draws a circular progress gauge. The constructor reads the XML attributes
 * into range, colour, sizes and label, using dp defaults scaled by screen density, and sets up
 * four paints. onMeasure forces a square. onDraw reads the current progress on every frame, so
 * setProgressWithAnimation only has to change progress and call invalidate on each animation step.
 */
package com.renvetia.nativox.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvetia.nativox.R;

/**
 * Ring filled clockwise from the top in proportion to progress between min and max, with the
 * progress as "N%" in its middle and an optional label below it.
 */
public class CircleProgressBar extends View {

    /**
     * min and max set the value range that maps onto a full turn. onDraw divides by their
     * difference, so the two must differ.
     */
    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private String text;
    /**
     * Distances in pixels from the centre down to the text baselines. textOffset defaults to the
     * label's text size, so the label sits about one line below the number.
     */
    private float textOffset;
    private float numberOffset;

    /**
     * Reused by every onDraw call, so drawing allocates no new rectangle.
     */
    private RectF rectF = new RectF();
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        int color = Color.DKGRAY;
        // The defaults are in dp turned into pixels. At density 2.0 the ring is 8 pixels thick,
        // the label 24 pixels high and the number 40 pixels high.
        float thickness = 4 * density;
        float textSize = 12 * density;
        float numberSize = 20 * density;

        // obtainStyledAttributes returns a pooled TypedArray, so recycle runs in finally even when
        // a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        try {
            min = a.getFloat(R.styleable.CircleProgressBar_min, min);
            max = a.getFloat(R.styleable.CircleProgressBar_max, max);
            progress = a.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = a.getColor(R.styleable.CircleProgressBar_progressbarColor, color);
            thickness = a.getDimension(R.styleable.CircleProgressBar_progressBarThickness, thickness);
            textSize = a.getDimension(R.styleable.CircleProgressBar_progressBarTextSize, textSize);
            // getString returns null when the attribute is absent, and onDraw then draws no label.
            text = a.getString(R.styleable.CircleProgressBar_progressBarText);
            numberSize = a.getDimension(R.styleable.CircleProgressBar_progressBarNumberSize, numberSize);
            // The default is textSize as already read above, so a custom label size also moves the
            // default label offset.
            textOffset = a.getDimension(R.styleable.CircleProgressBar_progressBarTextOffset, textSize);
            numberOffset = a.getDimension(R.styleable.CircleProgressBar_progressBarNumberOffset, 0);
        } finally {
            a.recycle();
        }

        // The empty part of the ring is the same colour at 30% opacity.
        backgroundPaint.setColor(Color.argb(Math.round(Color.alpha(color) * 0.3f), Color.red(color), Color.green(color), Color.blue(color)));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(thickness);

        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(thickness);

        numberPaint.setColor(color);
        numberPaint.setTextSize(numberSize);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Animates the ring from the current progress to the given one.
     */
    public void setProgressWithAnimation(float progress) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.progress, progress);
        // Lasts 1.5 seconds and slows toward the end.
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on each animation frame. invalidate schedules onDraw, which reads the new
                // value.
                CircleProgressBar.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as large as the smaller side allows.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // getDefaultSize takes the offered size for AT_MOST and EXACTLY specs, so in a 300x200
        // slot the view measures 200x200.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the oval, so it is inset by half its width to stay inside.
        float inset = foregroundPaint.getStrokeWidth() / 2;
        // For example, with a 10-pixel stroke on a 200-pixel view the oval spans 5 to 195 on each
        // axis.
        rectF.set(inset, inset, getWidth() - inset, getHeight() - inset);

        canvas.drawOval(rectF, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise. Progress 25 in the range 0 to 100
        // gives a 90-degree arc. Progress is not clamped, so a value below min gives a negative
        // sweep.
        canvas.drawArc(rectF, -90, 360 * (progress - min) / (max - min), false, foregroundPaint);

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The baseline is the centre plus numberOffset. With the default offset of 0, the digits
        // sit above the centre line with their bottom on it.
        canvas.drawText(Math.round(progress) + "%", centerX, centerY + numberOffset, numberPaint);
        if (text != null) {
            canvas.drawText(text, centerX, centerY + textOffset, textPaint);
        }
    }
}
