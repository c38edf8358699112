/*
 * Draws a super-pack tile with the same title-then-price layout as CourseButton, priced from index
 * 11 of the loaded price list. initSuperPack runs after CourseButton's init has set the course
 * type, so it overrides that index.
 */
package com.renvetia.nativox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.renvetia.nativox.managers.NVPreferencesManager;

public class SuperPackButton extends CourseButton
{

    public SuperPackButton(Context context)
    {
        super(context);
        initSuperPack();
    }

    public SuperPackButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSuperPack();
    }

    public SuperPackButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initSuperPack();
    }

    private void initSuperPack()
    {

        setType(TYPE_SUPER_PACK);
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
            // Purchased super packs are dimmed to alpha 50 of 255.
            paintText.setAlpha(50);
        }

        paintText.setTextSize(getTextSize());

        Rect rect = new Rect();

        paintText.getTextBounds(mTitle, 0, mTitle.length(), rect);
        canvas.drawText(mTitle, getWidth() / 2 - rect.width() / 2, (getHeight() / 2.5f), paintText);

        // Price, placed below the title
        if (!NVPreferencesManager.isUserAnonymous())
        {
            Rect rectPrice = new Rect();

            paintText.getTextBounds(getPrice(), 0, getPrice().length(), rectPrice);
            // Unlike CourseButton, the price offset is scaled by 1.1 rather than 1.15, e.g. (94.4
            // + 30) * 1.1 ≈ 136.8 for h=236 and a 30 px high title.
            canvas.drawText(getPrice(), getWidth() / 2 - rectPrice.width() / 2, (getHeight() / 2.5f + rect.height()) * 1.1f, paintText);
        }
    }

}
