/*
 * Draws a course tile as a custom View: a filled rounded rectangle with a centered white title
 * and, for users who are not anonymous, a price below it. The constructors call init, which picks
 * a dollar or euro price list from the SIM or locale country and sets the price index to the
 * course type. Subclasses then change that index. onMeasure sizes the text and background from the
 * measured size, and onDraw hands off to myDraw, which subclasses override to change the layout.
 */
package com.renvetia.nativox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;

import com.renvetia.nativox.R;
import com.renvetia.nativox.managers.NVPreferencesManager;

import java.util.Arrays;
import java.util.List;

/**
 * CourseButton - A simple Button for any course
 */
public class CourseButton extends View
{
    // Background properties
    protected RectF mRectBackground = new RectF();
    protected int mBackgroundColor = Color.RED;

    /**
     * Fraction of the width kept by the background, which spans from (1 - PADDING) * width to
     * PADDING * width.
     */
    protected float PADDING = 0.95f;

    // Course properties
    protected int mId = -1;
    protected String mTitle = "";
    protected boolean mPurchased = false;

    // Data properties
    protected int TYPE_COURSE = 0;
    protected int TYPE_PACK = 3;
    protected int TYPE_SUPER_PACK = 11;

    /**
     * Index into mPrices read by getPrice, so the type constants are array positions and a super
     * pack needs a price list with at least 12 entries.
     */
    protected int TYPE = TYPE_COURSE;

    private final float STANDAR_HEIGHT = 118f;
    private final float STANDAR_TEXT_SIZE = 30f;

    private float mTextSize = STANDAR_TEXT_SIZE;

    public CourseButton(Context context)
    {
        super(context);
        init();
    }

    public CourseButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CourseButton(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);
        init();
    }


    public void setPurchased(boolean is)
    {
        mPurchased = is;
    }
    public boolean getPurchased()
    {
        return mPurchased;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }
    public String getTitle()
    {
        return mTitle;
    }

    protected void setType(int type)
    {
        TYPE = type;
    }

    protected String getPrice()
    {
        // Throws ArrayIndexOutOfBoundsException if the loaded price array has fewer than TYPE + 1
        // entries.
        return mPrices[TYPE];
    }

    public void setID(int id)
    {
        mId = id;
    }
    public int getID()
    {
        return mId;
    }

    /**
     * Only stores the color used for the rounded rectangle in myDraw; super is not called, so the
     * View's own background is left unchanged.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        mBackgroundColor = color;
    }

    String[] mPrices = new String[]{};

    protected void init()
    {
        setType(TYPE_COURSE);

        // Is europe?
        List<String> europe_Countries = Arrays.asList(getContext().getResources().getStringArray(R.array.europe_countries));
        String locale = getContext().getResources().getConfiguration().locale.getCountry();

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();

        // A two-letter SIM country takes precedence over the configured locale, and it is
        // upper-cased to match the form Locale.getCountry returns.
        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
            locale = simCountry.toUpperCase();
        }

        int mR_array_id = R.array.dolar_prices;

        if (europe_Countries.contains(locale))
        {
            mR_array_id = R.array.euro_prices;
        }

        // Loaded once at construction, so a later change of SIM or locale does not change the
        // prices shown.
        mPrices = getContext().getResources().getStringArray(mR_array_id);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        myDraw(canvas);
    }

    protected void myDraw(Canvas canvas)
    {
        Paint paintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRect.setColor(mBackgroundColor);
        paintRect.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(mRectBackground, 10, 10, paintRect);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(getTextSize());

        if (mPurchased)
        {
            // Dims the title and price of a purchased course to alpha 50 of 255.
            paintText.setAlpha(50);
        }

        Rect rect = new Rect();

        // Throws NullPointerException if setTitle was given null.
        paintText.getTextBounds(mTitle, 0, mTitle.length(), rect);
        // Centers horizontally with integer halves and sets the baseline at 40% of the height,
        // e.g. 94.4 for a 236 px tall view.
        canvas.drawText(mTitle, getWidth()/2 - rect.width()/2, (getHeight()/2.5f), paintText);

        // Price, placed below the title
        if (!NVPreferencesManager.isUserAnonymous())
        {
            Rect rectPrice = new Rect();

            paintText.getTextBounds(getPrice(), 0, getPrice().length(), rectPrice);
            // With h=236 and a 30 px high title, the price baseline lands at (94.4 + 30) * 1.15 ≈
            // 143.1.
            canvas.drawText(getPrice(), getWidth() / 2 - rectPrice.width() / 2, (getHeight() / 2.5f + rect.height()) * 1.15f, paintText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // myDraw reads the text size computed here, so it stays 30 until the first measure.
        calculatedTextSize(h);

        setMeasuredDimension(w, h);

        int padding = (int) ((w * (1 - PADDING)) * 1f);
        // Example: w=400 gives a padding of 20 and a background from x=20 to x=380 over the full
        // height.
        mRectBackground.set(padding, 0, (int) (w * PADDING), h);
    }

    /**
     * Example: h=236 gives (30 / 118) * 236 = 60.
     */
    protected void calculatedTextSize(int h)
    {
        // Text size scales with the view height relative to the standard height
        mTextSize = (STANDAR_TEXT_SIZE / STANDAR_HEIGHT) * h;
    }

    protected float getTextSize()
    {
        return mTextSize;
    }
}
