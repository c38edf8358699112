/*
 * Expandable list placed directly inside another ExpandableListView. It sizes itself to the full
 * height of its content and scrolls the parent when a newly expanded group makes it taller.
 * onMeasure measures every group and child row with calculateSize, adds dividers, and fixes that
 * total as its height. When a different group expands, the expand listener marks only that group's
 * Section as expanded and resets lastHeight, so the next growth triggers a smooth scroll in the
 * parent. The adapter's groups must be Section objects, and the adapter must be a
 * BaseExpandableListAdapter.
 */
package com.renvetia.nativox.customs;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.models.Section;

public class NestedExpandableListView extends ExpandableListView {
    /**
     * Starts at 0, so expanding group 0 first does not reset lastHeight.
     */
    private int groupExpanded;
    private SparseArray<Integer> groupHeights = new SparseArray<Integer>();
    private SparseArray<Integer> childrenHeights = new SparseArray<Integer>();
    /**
     * MAX_VALUE stops the first measure from scrolling. MIN_VALUE, set when the expanded group
     * changes, makes the next measure scroll.
     */
    private int lastHeight = Integer.MAX_VALUE;

    public NestedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NestedExpandableListView(Context context) {
        super(context);

        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupExpanded != groupPosition) {
                    groupExpanded = groupPosition;
                    lastHeight = Integer.MIN_VALUE;
                }

                for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
                    // Every Section is cleared, then only the expanded group is flagged, so at
                    // most one Section is marked expanded.
                    Section s = (Section) getExpandableListAdapter().getGroup(i);
                    s.setExpanded(false);
                }

                Section s = (Section) getExpandableListAdapter().getGroup(groupExpanded);
                s.setExpanded(true);

                ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure runs first so getMeasuredWidth is set for calculateSize's width
        // spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getExpandableListAdapter() != null) {
            int totalHeight = 0;
            int i;

            calculateSize();

            int size = getExpandableListAdapter().getGroupCount();
            // Starts at -1 so the divider count is size plus expanded groups minus one. For
            // example, 3 groups with none expanded give 2 dividers, and with one expanded give 3.
            int childrenExpanded = -1;

            for (i = 0; i < size; i++) {
                if (isGroupExpanded(i)) {
                    totalHeight += childrenHeights.get(i);
                    childrenExpanded++;
                }

                totalHeight += groupHeights.get(i);
            }

            // The parent's divider height is used, so the parent must be an ExpandableListView.
            ExpandableListView parent = (ExpandableListView) getParent();
            totalHeight += parent.getDividerHeight() * (size + childrenExpanded);
            setMeasuredDimension(getMeasuredWidth(), totalHeight);

            // Scrolls only when the height grew since the last measure, so shrinking or an
            // unchanged height leaves the parent where it is.
            if (lastHeight < totalHeight) {
                scrollToChildPosition();
            }

            lastHeight = totalHeight;
        } else {
            // With no adapter, the raw measure specs are passed on as the size.
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void calculateSize() {
        groupHeights.clear();
        childrenHeights.clear();

        // Rows are measured at the content width with no height limit, so each reports its natural
        // height.
        int wMeasureSpec = MeasureSpec.makeMeasureSpec((getMeasuredWidth() - (getPaddingLeft() + getPaddingRight())), MeasureSpec.EXACTLY);
        int hMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int groupCount = getExpandableListAdapter().getGroupCount();
        int i;

        for (i = 0; i < groupCount; i++) {
            // Each group and child view is built fresh with no recycled view and no parent, just
            // to be measured.
            View v = getExpandableListAdapter().getGroupView(i, false, null, null);

            v.measure(wMeasureSpec, hMeasureSpec);

            groupHeights.put(i, v.getMeasuredHeight());

            int j;
            int childrenCount = getExpandableListAdapter().getChildrenCount(i);
            int childrenHeight = 0;

            for (j = 0; j < childrenCount; j++) {
                v = getExpandableListAdapter().getChildView(i, j, false, null, null);
                v.measure(wMeasureSpec, hMeasureSpec);

                childrenHeight += v.getMeasuredHeight();
            }

            // Adds one divider between each pair of children; with no children this subtracts one
            // divider height.
            childrenHeight += getDividerHeight() * (childrenCount - 1);
            childrenHeights.put(i, childrenHeight);
        }
    }

    private void scrollToChildPosition() {
        try {
            // Converts the expanded group into an index among the visible child views; the lookup
            // returns null if that row is not on screen.
            View currentView = getChildAt(getFlatListPosition(getPackedPositionForGroup(groupExpanded)) - getFirstVisiblePosition());

            if (currentView != null) {
                Rect rectBase = new Rect();
                // Uses the window's visible frame from the current lesson activity as the top
                // reference.
                ActivityLesson.lessonInstance.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectBase);

                Rect rect = new Rect();
                currentView.getGlobalVisibleRect(rect);

                ExpandableListView parent = (ExpandableListView) getParent();

                int firstRowTop = parent.getChildAt(0).getTop();
                // Distance from the top of the visible frame to the group row, less one parent
                // divider, which is how far the parent is scrolled.
                int relative = rect.top - rectBase.top - parent.getDividerHeight();
                int groupBottom = rect.top + firstRowTop + rect.height();

                // When the computed group bottom is negative, the offset is rebuilt from the
                // parent's first row top instead.
                if (groupBottom < 0) {
                    relative = (rect.top + parent.getChildAt(0).getTop() - parent.getDividerHeight());
                }

                parent.smoothScrollBy(relative, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
