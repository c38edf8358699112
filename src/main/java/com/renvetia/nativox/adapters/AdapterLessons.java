/*
 * Drives a course's lesson list, where each lesson is a group and its rows depend on how many
 * sections it has. A lesson with exactly one section lists that section's media directly as
 * children. Any other lesson gets a single child row holding a NestedExpandableListView, backed by
 * a fresh AdapterNestedLessons over all its sections. The adapter registers itself as the
 * child-click listener on the outer list and on every nested list it inflates. It then forwards
 * each click to one optional onChildClickListener, with both the lesson index and the position
 * clicked within it.
 */
package com.renvetia.nativox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NestedExpandableListView;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Lesson;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Section;

public class AdapterLessons extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    /**
     * Receives the outer lesson index as parentGrouPosition, the group and child positions within
     * the list that was actually clicked, the clicked view, and that list adapter's child object
     * for those positions.
     */
    public interface onChildClickListener {
        public void onChildClick(int parentGrouPosition, int groupPosition, int childPosition, View view, Object object);
    }


	private Context context;
	private LayoutInflater layoutInflater;
	private Course course;
	
	private onChildClickListener onChildClickListener;
	
	public AdapterLessons (Context context, Course course, ExpandableListView expandableListView) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.course = course;
		// Wiring the listener here lets clicks on direct media rows reach onChildClick with no
		// further setup by the caller.
		expandableListView.setOnChildClickListener(this);
	}
	

	@Override
	public int getGroupCount() {
		return course != null ? course.getLessons().size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// For example, a lesson with one section of 4 media gives 4 rows, while a lesson with 3
		// sections, or none, gives 1 row holding the nested list.
		return getChildType(groupPosition, 0) == 0 ? course.getLessons().get(groupPosition).getSections().get(0).getMedias().size() : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For the nested-container row type there is no model object, so clicks on that row report
		// null.
		return getChildType(groupPosition, childPosition) == 0 ? course.getLessons().get(groupPosition).getSections().get(0).getMedias().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {

		// Type 0 means exactly one section and flat media rows; type 1 covers every other count,
		// including zero, and uses the nested layout. Declaring two types keeps the list from
		// recycling one layout into a row of the other type.
		return course.getLessons().get(groupPosition).getSections().size() == 1 ? 0 : 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cell_lesson, null, false);
			viewHolder.textViewTitle = (TextView)convertView.findViewById(R.id.panel_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.textViewTitle.setText(course.getLessons().get(groupPosition).getTitle());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {

		// cell no nested
		if (getChildType(groupPosition, childPosition) == 0) {
			ViewHolderChild viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cell_lesson_media, null);
				viewHolder = new ViewHolderChild();

				viewHolder.roundedLinearLayout = (RoundedLinearLayout)convertView.findViewById(R.id.panel);
				viewHolder.textViewTitle = (TextView)convertView.findViewById(R.id.panel_text);
				viewHolder.textViewMark = (TextView)convertView.findViewById(R.id.panel_text2);
				viewHolder.imageViewTick = (ImageView)convertView.findViewById(R.id.image_tick);

				viewHolder.imageViewCart = (ImageView)convertView.findViewById(R.id.image_cart);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderChild)convertView.getTag();
			}

			Media media = course.getLessons().get(groupPosition).getSections().get(0).getMedias().get(childPosition);
			viewHolder.textViewTitle.setText(media.getResume());

			// Media is shown as accessible when it is free, when NVPreferencesManager reports
			// remaining time above zero, or when the course is purchased; otherwise a cart icon
			// replaces the mark and tick.
			if (media.isFree() || NVPreferencesManager.getRemainTime() > 0 || course.isPurchased()) {
				// with time
				viewHolder.imageViewCart.setVisibility(View.GONE);
				// Every visibility is set on both branches because the holder may come from a
				// recycled row that was in the other state.
				viewHolder.textViewMark.setVisibility(View.VISIBLE);
				viewHolder.imageViewTick.setVisibility(View.VISIBLE);
				viewHolder.textViewMark.setText(media.getMark()+"%");
				
				if (media.isCurrent()) {
					// A mark above 69 shows the ok tick; for example, 70 shows ic_tick_ok, while
					// 69 on the current media shows ic_tick_current.
					viewHolder.imageViewTick.setImageResource(media.getMark() > 69 ? R.drawable.ic_tick_ok : R.drawable.ic_tick_current);
                    viewHolder.roundedLinearLayout.setShowActiveIndicator(true);
				} else {
					viewHolder.imageViewTick.setImageResource(media.getMark() > 69 ? R.drawable.ic_tick_ok : R.drawable.ic_tick_pending);
                    viewHolder.roundedLinearLayout.setShowActiveIndicator(false);
				}

			} else {
				// without time
                viewHolder.roundedLinearLayout.setShowActiveIndicator(false);
				viewHolder.textViewMark.setVisibility(View.GONE);
				viewHolder.imageViewTick.setVisibility(View.GONE);
				viewHolder.imageViewCart.setVisibility(View.VISIBLE);
			}
		} else {
			ViewHolderChild viewHolder;

			// nested
			if (convertView == null) {
				viewHolder = new ViewHolderChild();
				convertView = layoutInflater.inflate(R.layout.cell_lesson_child, null, false);

				viewHolder.nestedExpandableListView = (NestedExpandableListView)convertView.findViewById(R.id.list_view_lesson_child);
				// Registered once per inflated nested list, so clicks inside any lesson's sections
				// come back to this adapter's onChildClick.
				viewHolder.nestedExpandableListView.setOnChildClickListener(this);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderChild)convertView.getTag();
			}

			// A new adapter is built on each bind, so a recycled nested row always shows the
			// sections of the lesson now at groupPosition.
			viewHolder.nestedExpandableListView.setAdapter(new AdapterNestedLessons(context, course.getLessons().get(groupPosition).getSections(),viewHolder.nestedExpandableListView));
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        if (onChildClickListener != null) {

            // The outer lesson is the clicked group itself, or for a click in a nested section
            // list, the lesson whose row holds that list.
            int parentGroupPosition = groupPosition;
            // For a nested list, its parent is cast to the outer list. The flat position of the
            // row holding the nested list is converted to a packed position, whose group part is
            // the lesson index; for example, a nested list inside lesson 2's row yields
            // parentGroupPosition 2.
            if (parent instanceof NestedExpandableListView) {
                ExpandableListView outer = (ExpandableListView) parent.getParent();
                parentGroupPosition = ExpandableListView.getPackedPositionGroup(outer.getExpandableListPosition(outer.getPositionForView(parent)));
            }

            // The child object comes from whichever adapter backs the clicked list: a Media for
            // flat or nested media rows, and null for the outer row that holds a nested list.
            onChildClickListener.onChildClick(parentGroupPosition, groupPosition, childPosition, v, parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
            return false;
        }
        return false;
    }

    public AdapterLessons.onChildClickListener getOnChildClickListener() {
        return onChildClickListener;
    }

    public void setOnChildClickListener(AdapterLessons.onChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }
	private static class ViewHolderChild {
		NestedExpandableListView nestedExpandableListView;

		RoundedLinearLayout roundedLinearLayout;
		TextView textViewTitle;
		TextView textViewMark;

		ImageView imageViewTick;

		ImageView imageViewCart;
	}

	private static class ViewHolder {
		TextView textViewTitle;
	}
	
}
