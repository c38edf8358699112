package com.renvetia.nativox.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvetia.nativox.R;

/**
 * LinearLayout whose measured width is capped by the maxWidth attribute (0 means no cap).
 */
public class VVLinearLayout extends LinearLayout {

    private int maxWidth;

    public VVLinearLayout(Context context) {
        super(context);
    }

    public VVLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readMaxWidth(attrs);
    }

    public VVLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readMaxWidth(attrs);
    }

    /**
     * Hook for subclasses, which call it from their own constructors once their fields are set;
     * maxWidth is already read here.
     */
    protected void init(AttributeSet attrs) {
    }

    private void readMaxWidth(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VVLinearLayout);
            try {
                maxWidth = a.getDimensionPixelSize(R.styleable.VVLinearLayout_maxWidth, 0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
