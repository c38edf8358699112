/*
 * Paints a linear layout's background as a rounded rectangle whose fill colour can follow the
 * view's drawable state, and can draw a narrow accent strip down its left edge. Corner radii, a
 * colour-state-list resource, a plain colour resource or an explicit colour value feed two cached
 * shapes: the full outline and a strip shape with only the left corners rounded. Corner setters
 * rebuild both shapes before repainting. Each repaint goes through updateDrawableState, which
 * builds a fresh ShapeDrawable, picks a colour by a fixed precedence and sets it as the
 * background; drawableStateChanged calls it so the fill tracks pressed or selected states.
 */
package com.renvetia.nativox.customs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.renvetia.nativox.R;
import com.renvetia.nativox.utils.ViewUtils;

public class RoundedLinearLayout extends VVLinearLayout {

    private float topLeftCornerRadius;
    private float topRightCornerRadius;
    private float bottomLeftCornerRadius;
    private float bottomRightCornerRadius;
    private int roundedColor;
    /**
     * -1 means no explicit colour has been set, so updateDrawableState falls back to the resource
     * ids.
     */
    private int color = -1;
    private int roundedColorSelector;
    /**
     * Built only in init (when attributes are given) and in the corner setters, so it stays null
     * until one of those runs.
     */
    private RoundRectShape rect;
    /**
     * Same corners as rect on the left, square on the right, so the indicator strip fits flush
     * against the left edge of the rounded background.
     */
    private RoundRectShape rectActive;
    private boolean showActiveIndicator;

    public RoundedLinearLayout(Context context) {
        super(context);
        init(null);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // Runs the base initialisation before reading this view's own attributes.
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedLinearLayout);
            try {

                // A single corner radius overrides the per-corner values
                float cornerRadius = a.getDimension(R.styleable.RoundedLinearLayout_cornerRadius, 0);
                // A missing or zero cornerRadius attribute falls through to the four per-corner
                // attributes, each defaulting to 0.
                if (cornerRadius > 0) {
                    bottomRightCornerRadius = bottomLeftCornerRadius = topRightCornerRadius = topLeftCornerRadius = cornerRadius;
                } else {
                    topLeftCornerRadius = a.getDimension(R.styleable.RoundedLinearLayout_topLeftCornerRadius, 0);
                    topRightCornerRadius = a.getDimension(R.styleable.RoundedLinearLayout_topRightCornerRadius, 0);
                    bottomLeftCornerRadius = a.getDimension(R.styleable.RoundedLinearLayout_bottomLeftCornerRadius, 0);
                    bottomRightCornerRadius = a.getDimension(R.styleable.RoundedLinearLayout_bottomRightCornerRadius, 0);
                }
                // Resource ids, not colours; 0 means the attribute was absent, which
                // updateDrawableState treats as unset.
                roundedColorSelector = a.getResourceId(R.styleable.RoundedLinearLayout_roundedColorSelector, 0);
                roundedColor = a.getResourceId(R.styleable.RoundedLinearLayout_roundedColor, 0);
                showActiveIndicator = a.getBoolean(R.styleable.RoundedLinearLayout_showActiveIndicator, false);
                // Only the shapes are built here; the background itself is applied later through
                // drawableStateChanged or a setter.
                updateRect();
                updateRectActive();
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Rebuilds the background on every state change so a selector colour matches the new
        // pressed, selected or enabled state.
        updateDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // A disabled view is dimmed to a quarter opacity rather than restyled.
            setAlpha(0.25f);
        } else {
            setAlpha(1f);
        }
    }

    public int getRoundedColorSelector() {
        return roundedColorSelector;
    }

    public void setRoundedColorResourcesSelector(int roundedColorSelector) {
        this.roundedColorSelector = roundedColorSelector;
        // Clears any explicit colour so the new selector resource takes effect instead of being
        // shadowed by it.
        color = -1;
        updateDrawableState();
    }

    public void setRoundedColorSelector(int color) {
        // The argument is a colour value, not a resource id. The resource ids are cleared, so
        // even opaque white, whose value is -1, is drawn as given.
        this.color = color;
        roundedColorSelector = roundedColor = 0;
        updateDrawableState();
    }

    public int getRoundedColor() {
        return roundedColor;
    }

    public void setRoundedColor(int roundedColor) {
        // Does not clear an explicit colour, so while one is set this resource is ignored until
        // setRoundedColorResourcesSelector resets it.
        this.roundedColor = roundedColor;
        updateDrawableState();
    }

    public void setCornerRadius(float cornerRadius) {
        // Each corner setter rebuilds both shapes before repainting, because updateDrawableState
        // reads rect and the indicator reads rectActive.
        topLeftCornerRadius = topRightCornerRadius = bottomRightCornerRadius = bottomLeftCornerRadius = cornerRadius;
        updateRect();
        updateRectActive();
        updateDrawableState();
    }

    public float getTopLeftCornerRadius() {
        return topLeftCornerRadius;
    }

    public void setTopLeftCornerRadius(float topLeftCornerRadius) {
        this.topLeftCornerRadius = topLeftCornerRadius;
        updateRect();
        updateRectActive();
        updateDrawableState();
    }

    public float getTopRightCornerRadius() {
        return topRightCornerRadius;
    }

    public void setTopRightCornerRadius(float topRightCornerRadius) {
        this.topRightCornerRadius = topRightCornerRadius;
        updateRect();
        updateRectActive();
        updateDrawableState();
    }

    public float getBottomLeftCornerRadius() {
        return bottomLeftCornerRadius;
    }

    public void setBottomLeftCornerRadius(float bottomLeftCornerRadius) {
        this.bottomLeftCornerRadius = bottomLeftCornerRadius;
        updateRect();
        updateRectActive();
        updateDrawableState();
    }

    public float getBottomRightCornerRadius() {
        return bottomRightCornerRadius;
    }

    public void setBottomRightCornerRadius(float bottomRightCornerRadius) {
        this.bottomRightCornerRadius = bottomRightCornerRadius;
        updateRect();
        updateRectActive();
        updateDrawableState();
    }

    public boolean isShowActiveIndicator() {
        return showActiveIndicator;
    }

    public void setShowActiveIndicator(boolean showActiveIndicator) {
        // The indicator is drawn in onDraw rather than stored in the background, so a redraw is
        // enough.
        this.showActiveIndicator = showActiveIndicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showActiveIndicator) {
            updateActiveIndicator(canvas);
        }
    }

    private void updateActiveIndicator(Canvas canvas) {
        if (showActiveIndicator && rectActive != null) {
            ShapeDrawable shapeDrawableIndicator = new ShapeDrawable(rectActive);
            // The strip is 10 dp wide from the left edge and spans the full view height.
            shapeDrawableIndicator.setBounds(0, 0, (int) ViewUtils.convertDpToPixel(10, getContext()), getHeight());
            shapeDrawableIndicator.getPaint().setColor(getResources().getColor(android.R.color.holo_orange_light));
            shapeDrawableIndicator.getPaint().setAntiAlias(true);
            shapeDrawableIndicator.draw(canvas);
        }
    }

    private void updateRect() {
        // RoundRectShape takes eight values, an x and y radius per corner, clockwise from
        // top-left; equal pairs give circular corners.
        rect = new RoundRectShape(new float[]{topLeftCornerRadius, topLeftCornerRadius,
                topRightCornerRadius, topRightCornerRadius,
                bottomRightCornerRadius, bottomRightCornerRadius,
                bottomLeftCornerRadius, bottomLeftCornerRadius}, null, null);
    }

    private void updateRectActive() {
        rectActive = new RoundRectShape(new float[]{topLeftCornerRadius, topLeftCornerRadius,
                0, 0,
                0, 0,
                bottomLeftCornerRadius, bottomLeftCornerRadius}, null, null);
    }

    private void updateDrawableState() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(rect);
        // Precedence: an explicit colour, then the selector resource, then the plain colour
        // resource. For example, with color -1, selector 0 and roundedColor 0, no branch changes
        // the value and the paint gets -1, opaque white.
        int resourceColor = color;

        if (color == -1) {
            if (roundedColorSelector != 0) {
                ColorStateList roundedDrawable = getResources().getColorStateList(roundedColorSelector);
                // The selector is resolved for the view's current drawable state; holo purple is
                // used when no state in the list matches.
                resourceColor = roundedDrawable.getColorForState(getDrawableState(), getResources().getColor(android.R.color.holo_purple));
            } else if (roundedColor != 0) {
                resourceColor = getResources().getColor(roundedColor);
            }
        }
        shapeDrawable.getPaint().setColor(resourceColor);
        // A new drawable replaces the background each time, so nothing from the previous state
        // carries over.
        setBackground(shapeDrawable);
    }
}
