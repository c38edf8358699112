/*
 * Lists a lesson's sections as groups and each section's media as children inside a
 * NestedExpandableListView. Each group bind pushes the section's stored expanded flag onto the
 * owning list, so open and closed state follows the Section model. Media rows show a mark and tick
 * or a cart icon. Access is judged from the media, the remaining time in NVPreferencesManager and
 * the purchase state of its current course.
 */
package com.renvetia.nativox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NestedExpandableListView;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Section;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterNestedLessons extends BaseExpandableListAdapter {

	private LayoutInflater layoutInflater;
	private List<Section> sections;
	/**
	 * Held weakly so this adapter does not keep the owning list view alive; getGroupView
	 * dereferences it on every group bind.
	 */
	private WeakReference<NestedExpandableListView> nestedExpandableListView;
	public AdapterNestedLessons(Context context, NestedExpandableListView ownerEpandableListView) {
		// Starts with no sections, so the list shows nothing until setSections supplies them.
		this(context, null, ownerEpandableListView);
	}

	public AdapterNestedLessons(Context context, List<Section> sections, NestedExpandableListView ownerEpandableListView) {
		this.layoutInflater = LayoutInflater.from(context);
		this.sections = sections;
		this.nestedExpandableListView = new WeakReference<NestedExpandableListView>(ownerEpandableListView);
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
		// Notifying makes the list requery counts and rebind its rows for the new sections.
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return sections != null ? sections.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is no null check here: with null sections getGroupCount returns 0, so there is no
		// group position to pass in.
		return sections.get(groupPosition).getMedias().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sections != null ? sections.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getMedias().get(childPosition);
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
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.cell_lesson_nested, null, false);
			viewHolder.textViewTitle = (TextView)convertView.findViewById(R.id.panel_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.textViewTitle.setText(sections.get(groupPosition).getTitle());
		// Expanding or collapsing inside the bind keeps the list in step with
		// Section.isExpanded(); for example, a section flagged as expanded is reopened every time
		// its row is rebound.
		if (sections.get(groupPosition).isExpanded()) {
			nestedExpandableListView.get().expandGroup(groupPosition);
		} else {
			nestedExpandableListView.get().collapseGroup(groupPosition);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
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

		Media media = sections.get(groupPosition).getMedias().get(childPosition);
		viewHolder.textViewTitle.setText(media.getResume());

		// This is the same access rule as the flat rows in AdapterLessons, except that the
		// purchase check reads the course from NVPreferencesManager.getCurrentCourse() rather than
		// from a course passed in.
		if (media.isFree() || NVPreferencesManager.getRemainTime() > 0 || NVPreferencesManager.getCurrentCourse().isPurchased()) {
			// with time
			viewHolder.imageViewCart.setVisibility(View.GONE);
			// Visibility is reset both ways because recycled rows may come from media in the other
			// access state.
			viewHolder.textViewMark.setVisibility(View.VISIBLE);
			viewHolder.imageViewTick.setVisibility(View.VISIBLE);
			viewHolder.textViewMark.setText(media.getMark()+"%");

			if (media.isCurrent()) {
				// A mark above 69 gives ic_tick_ok; 69 or below gives ic_tick_current on the
				// current media and ic_tick_pending otherwise.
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


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	private static class ViewHolderChild {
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
