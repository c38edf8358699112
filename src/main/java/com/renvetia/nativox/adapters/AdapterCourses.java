/*
 * Feeds an expandable list in which each course is a group row showing its HTML title on a rounded
 * panel, and each group has exactly one child row showing the HTML description with play and
 * purchase buttons. Group and child views are recycled through view-holder tags, so every bind
 * resets text, background and button state. Click handling lives outside the adapter: callers
 * install the play and purchase listeners through the setters, and those listeners read the course
 * index from the clicked button's tag.
 */
package com.renvetia.nativox.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.models.Course;

import java.util.List;

public class AdapterCourses extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Course> courses;

	/**
	 * Shared by every child row's play button; while null, getChildView attaches no listener of
	 * its own.
	 */
	private View.OnClickListener onPlayButtonClickListener;
	private View.OnClickListener onPurchaseButtonClickListener;

	public AdapterCourses (Context context, List<Course> courses) {
		this.context = context;
		this.courses = courses;
		this.layoutInflater = LayoutInflater.from(this.context);
	}


	@Override
	public int getGroupCount() {
		// A null list yields an empty list view instead of an exception.
		return courses != null ? courses.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each course expands to a single detail row, whatever the course holds.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courses.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The one detail row has no separate model object; getChildView reads the course from the
		// group position instead.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The course's hash follows its id, so a group keeps its id when the list changes.
		return courses.get(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
        if (convertView == null) {
        	convertView = layoutInflater.inflate(R.layout.cell_course, null);
        	viewHolder = new ViewHolder();

        	viewHolder.panel = (RoundedLinearLayout)convertView.findViewById(R.id.panel);
        	viewHolder.textView = (TextView)convertView.findViewById(R.id.panel_text);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }


        Course course = courses.get(groupPosition);

        // A background resource of -1 means there is none, so the plain color goes through
        // setRoundedColorSelector; each panel gets exactly one of the two.
        if (course.getBackgroundResource() != -1) {
        	viewHolder.panel.setRoundedColorResourcesSelector(course.getBackgroundResource());
        } else {
        	viewHolder.panel.setRoundedColorSelector(course.getBackgroundColor());
        }

        viewHolder.textView.setText(Html.fromHtml(course.getTitle()));

        
        return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolderChild viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.cell_course_expanded, null);
			viewHolder = new ViewHolderChild();

			viewHolder.textView = (TextView)convertView.findViewById(R.id.expanded_text);
			viewHolder.buttonPlay = (Button)convertView.findViewById(R.id.button_play_course);
			viewHolder.buttonPurchase = (Button)convertView.findViewById(R.id.button_purchase_course);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderChild)convertView.getTag();
		}


		Course course = courses.get(groupPosition);
		viewHolder.textView.setText(Html.fromHtml(course.getDescription()));
		// The group position is stored on both buttons so one shared listener can tell which
		// course was clicked; for example, tag 2 means courses.get(2).
		viewHolder.buttonPlay.setTag(groupPosition);
		viewHolder.buttonPurchase.setTag(groupPosition);

		// Visibility is set in both directions because a recycled row may come from a course with
		// the other purchase state.
		viewHolder.buttonPurchase.setVisibility(course.isPurchased() ? View.GONE : View.VISIBLE);

		// Listeners are attached at bind time, so a setter called after rows exist only affects
		// rows bound afterwards.
		if (onPlayButtonClickListener != null) {
			viewHolder.buttonPlay.setOnClickListener(onPlayButtonClickListener);
		}

		if (onPurchaseButtonClickListener != null) {
			viewHolder.buttonPurchase.setOnClickListener(onPurchaseButtonClickListener);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items; interaction goes through the two buttons.
		return false;
	}


	public View.OnClickListener getOnPlayButtonClickListener() {
		return onPlayButtonClickListener;
	}

	public void setOnPlayButtonClickListener(
			View.OnClickListener onPlayButtonClickListener) {
		this.onPlayButtonClickListener = onPlayButtonClickListener;
	}

	public View.OnClickListener getOnPurchaseButtonClickListener() {
		return onPurchaseButtonClickListener;
	}

	public void setOnPurchaseButtonClickListener(
			View.OnClickListener onPurchaseButtonClickListener) {
		this.onPurchaseButtonClickListener = onPurchaseButtonClickListener;
	}


	/**
	 * Caches the group row's subviews so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		RoundedLinearLayout panel;
		TextView textView;
	}

	private static class ViewHolderChild {
		TextView textView;
		Button buttonPlay;
		Button buttonPurchase;
	}
}
