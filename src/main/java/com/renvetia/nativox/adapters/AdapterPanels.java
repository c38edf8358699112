/*
 * Backs a flat list of Panel items, each drawn as a rounded panel with a title, an icon and an
 * optional side panel. The icon comes from a drawable resource when one is set; otherwise it is
 * loaded with Picasso from the panel's icon URL. The background likewise uses a resource, falling
 * back to a color. Views are recycled through a holder, so each bind sets every part afresh.
 */
package com.renvetia.nativox.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.models.Panel;

import java.util.List;

public class AdapterPanels extends BaseAdapter implements View.OnClickListener {

	private List<? extends Panel> panels;

	private Context mContext = null;
	private LayoutInflater layoutInflater;

	public AdapterPanels(Context context, List<? extends Panel> panels) {
		super();
		this.mContext = context;
		this.panels = panels;
		this.layoutInflater = LayoutInflater.from(context);
	}
	

	
	@Override
	public int getCount() {
		return panels != null ? panels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return panels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow Panel.hashCode(), so panels with equal hash codes share an id.
		return panels.get(position).hashCode();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
        	convertView = layoutInflater.inflate(R.layout.cell_panel, null);
            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView)convertView.findViewById(R.id.panel_text);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.panel_image);
            viewHolder.panel = (RoundedLinearLayout)convertView.findViewById(R.id.panel);
            viewHolder.sidePanel = (RoundedLinearLayout)convertView.findViewById(R.id.side_panel);
            viewHolder.sidePanelTextView = (TextView)convertView.findViewById(R.id.side_panel_text);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        
        Panel panel = panels.get(position);
     
        viewHolder.textView.setText(panel.getTitle());
        
        // images
        // 1-. Resource images
        if (panel.getResource() != -1) {
        	viewHolder.imageView.setImageResource(panel.getResource());
        // 2-. Url images
        } else {
        	Picasso.with(mContext).load(Uri.parse(panel.getIcono())).noFade().into(viewHolder.imageView);
        }
        
        // background colors
        
        // 1-. Resources background
        if (panel.getBackgroundResource() != -1) {
        	viewHolder.panel.setRoundedColorResourcesSelector(panel.getBackgroundResource());
		// 2-. Color background
        } else {
        	viewHolder.panel.setRoundedColorSelector(panel.getBackgroundColor());
        }
        
        // The side panel shows a fixed prices label and reuses the main panel's background color.
        // It is hidden whenever getSidePanel() is null, so recycled rows do not keep it.
        if (panel.getSidePanel() != null) {
            viewHolder.sidePanel.setVisibility(View.VISIBLE);

            viewHolder.sidePanelTextView.setText(R.string.prices);


            viewHolder.sidePanel.setRoundedColorSelector(panel.getBackgroundColor());

        } else {
        	viewHolder.sidePanel.setVisibility(View.GONE);
        }
        
		return convertView;
	}

    @Override
    public void onClick(View view) {

    }


    /**
     * Caches the five subviews found at inflation so later binds skip findViewById.
     */
    private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		RoundedLinearLayout panel;
		RoundedLinearLayout sidePanel;
		TextView sidePanelTextView;
	};

}
