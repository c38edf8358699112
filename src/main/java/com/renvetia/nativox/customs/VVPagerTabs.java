/*
 * Builds a strip of tab panels, one per page of a ViewPager, each holding an image button and,
 * optionally, a text label, and keeps the selected tab and the pager's page in step. setImages,
 * setSelectedImages and setTexts must be called before setViewPager, because the panels are
 * created once inside it. A tap selects its tab and moves the pager. A page change from the pager
 * selects the matching tab and is forwarded to this class's own listener. The pager is held
 * through a SoftReference.
 */
package com.renvetia.nativox.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.utils.ViewUtils;

import java.lang.ref.SoftReference;

public class VVPagerTabs extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Taken from the pager adapter's count when the panels are built; 0 until then.
     */
    private int numberOfItems;
    private int[] images;
    private int[] selectedImages;
    private int[] texts;
    private int[] imageIds;
    private OnPageChangeListener onPageChangeListener;
    /**
     * Soft reference, so the strip does not by itself keep the pager alive.
     */
    private SoftReference<ViewPager> viewPager;
    private int margin;
    /**
     * Read from the showTexts attribute; false when the view is created in code with the
     * one-argument constructor.
     */
    private boolean showTexts;

    public VVPagerTabs(Context context) {
        super(context);
    }

    public VVPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VVPagerTabs);
        try {
            showTexts = a.getBoolean(R.styleable.VVPagerTabs_showTexts, false);
        } finally {
            a.recycle();
        }
    }

    public VVPagerTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VVPagerTabs);
        try {
            showTexts = a.getBoolean(R.styleable.VVPagerTabs_showTexts, false);
        } finally {
            a.recycle();
        }
    }

    public ViewPager getViewPager() {
        return viewPager.get();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = new SoftReference<>(viewPager);
        this.viewPager.get().setOnPageChangeListener(this);
        if (this.viewPager != null) {
            drawItems();
        }
        // Marks the pager's current page so one tab starts selected; a pager with no pages has none.
        if (numberOfItems > 0) {
            // The current page is read after the panels exist, since selectTab indexes into the
            // child views.
            selectTab(viewPager.getCurrentItem());
        }
    }

    public void selectTab(int tabIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }

        // tabIndex must be a valid child index; getChildAt returns null outside the range.
        getChildAt(tabIndex).setSelected(true);

        if (viewPager != null) {
            viewPager.get().setCurrentItem(tabIndex);
        }
    }

    public void setEnabled(int index, boolean enabled) {
        // Enables or disables the image and label inside the panel, not the panel itself, which
        // stays clickable.
        ViewGroup child = (ViewGroup) getChildAt(index);
        for (int i = 0; i < child.getChildCount(); i++) {
            child.getChildAt(i).setEnabled(enabled);
        }
    }

    public int[] getTexts() {
        return texts;
    }

    public void setTexts(int[] texts) {
        this.texts = texts;
    }

    public int[] getImages() {
        return images;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public int[] getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(int[] selectedImages) {
        this.selectedImages = selectedImages;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    private void drawItems() {
        numberOfItems = viewPager.get().getAdapter().getCount();
        imageIds = new int[numberOfItems];
        // Computed before createLayoutParams is called, because that method reads it for the
        // margins.
        margin = (int) ViewUtils.convertDpToPixel(5, getContext());

        LayoutParams layoutParams = createLayoutParams();
        // Only the first panel gets a leading margin; later panels get margins on three sides
        // only, so the gap between tabs is one margin and not two.
        layoutParams.setMargins(margin, margin, margin, margin);

        if (numberOfItems > 0) {
            addView(createPanel(0), layoutParams);
        }

        layoutParams = createLayoutParams();

        for (int i = 1; i < numberOfItems; i++) {
            addView(createPanel(i), layoutParams);
        }
    }

    private LayoutParams createLayoutParams() {
        LayoutParams layoutParams;
        if (getOrientation() == HORIZONTAL) {
            // Zero width with weight 1 makes the tabs share the strip's width equally; the
            // vertical case does the same with height.
            layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(0, margin, margin, margin);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(margin, 0, margin, margin);
        }
        layoutParams.weight = 1;
        return layoutParams;
    }

    private LinearLayout createPanel(int index) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setClickable(true);
        panel.addView(createImageButton(index));
        if (showTexts) {
            panel.addView(createTextView(index));
        }
        // A panel is laid out across the strip's direction, so in a horizontal strip the label
        // sits below the image.
        if (getOrientation() == LinearLayout.VERTICAL) {
            panel.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            panel.setOrientation(LinearLayout.VERTICAL);
        }
        // The tag holds the page index that onClick reads back.
        panel.setTag(index);
        panel.setOnClickListener(this);
        return panel;
    }

    private ImageButton createImageButton(int index) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        imageIds[index] = ViewUtils.generateViewId();

        VVImageButton imageButton = new VVImageButton(getContext());
        // The button is not clickable, so taps go to the panel's click listener.
        imageButton.setClickable(false);
        imageButton.setId(imageIds[index]);
        imageButton.setLayoutParams(layoutParams);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Icons are applied only when the images array has exactly one entry per page; otherwise
        // the button has no image.
        if (images != null && images.length == numberOfItems) {
            imageButton.setImageDrawable(getSelector(index));
        }
        return imageButton;
    }

    private TextView createTextView(int index) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColorStateList(R.color.selector_button_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Not clickable, so touches on the label reach the panel's listener.
        textView.setClickable(false);
        if (texts != null && texts.length == numberOfItems) {
            textView.setText(texts[index]);
        }
        return textView;
    }

    private StateListDrawable getSelector(int index) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Selected icons are added only when their array has one entry per page; otherwise every
        // state shows the normal icon.
        if (selectedImages != null && selectedImages.length == numberOfItems) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(selectedImages[index]));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(selectedImages[index]));
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(selectedImages[index]));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selectedImages[index]));
        }

        // StateListDrawable picks the first matching entry, so the empty state set must come last,
        // as the default after the selected icon's states.
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(images[index]));
        return stateListDrawable;
    }

    @Override
    public void onClick(View v) {
        int tabIndex = (Integer) v.getTag();
        // A page change reaches the listener through onPageSelected; only a tap on the current
        // tab is passed on here.
        boolean samePage = viewPager.get().getCurrentItem() == tabIndex;

        selectTab(tabIndex);

        viewPager.get().setCurrentItem(tabIndex);

        if (onPageChangeListener != null && samePage) {
            onPageChangeListener.onPageSelected(tabIndex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
        }
    }

    @Override
    public void onPageSelected(int tabIndex) {
        // Marks the tab when the page changes, whether by swipe, by a tap or by code.
        selectTab(tabIndex);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(tabIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
        }
    }

    /**
     * Notified with the page index when a page is selected, and again when the user taps the tab
     * that is already showing.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
