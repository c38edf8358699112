/*
 * Draws a pack tile with the same rounded background as CourseButton, but with a fixed label line
 * above the title and the price below both. The constructors run CourseButton's init first, which
 * sets the course type and loads the prices. Only after that does initPack switch the price index
 * to the pack entry, because the reverse order would leave the course price showing.
 */
package com.renvetia.nativox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.renvetia.nativox.managers.NVPreferencesManager;

/**
 * PackButton - A button to display a specific information
 */
public class PackButton extends CourseButton
{
    private final String PACK = "Pack 4 C.:";

    public PackButton(Context context)
    {
        super(context);
        initPack();
    }

    public PackButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPack();
    }

    public PackButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPack();
    }

    protected int TYPE = TYPE_PACK;

    private void initPack()
    {

        setType(TYPE_PACK);
    }

    @Override
    protected void myDraw(Canvas canvas)
    {
        Paint paintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRect.setColor(mBackgroundColor);
        paintRect.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(mRectBackground, 10, 10, paintRect);

        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setStyle(Paint.Style.FILL);

        if (mPurchased)
        {
            paintText.setAlpha(50);
        }

        paintText.setTextSize(getTextSize());

        Rect rWord = new Rect();

        paintText.getTextBounds(PACK, 0, PACK.length(), rWord);
        // getHeight() / 3 is integer division, so a 236 px tall view puts the label baseline at
        // 78.
        canvas.drawText(PACK, getWidth() / 2 - rWord.width() / 2, (getHeight() / 3), paintText);

        Rect rect = new Rect();

        paintText.getTextBounds(mTitle, 0, mTitle.length(), rect);
        // The title baseline sits 1.1 label heights below the label, e.g. 78 + 20 * 1.1 = 100 for
        // a 20 px high label.
        canvas.drawText(mTitle, getWidth() / 2 - rect.width() / 2, (getHeight() / 3+rWord.height()*1.1f), paintText);

        // Price
        if (!NVPreferencesManager.isUserAnonymous())
        {
            Rect rectHeight = new Rect();
            paintText.getTextBounds(getPrice(), 0, getPrice().length(), rectHeight);
            // The price baseline adds 1.2 times the combined label and title heights, e.g. 78 +
            // (20 + 20) * 1.2 = 126.
            canvas.drawText(getPrice(), getWidth() / 2 - rectHeight.width() / 2, (getHeight() / 3 + (rWord.height()+rect.height())*1.2f), paintText);
        }

    }

}
