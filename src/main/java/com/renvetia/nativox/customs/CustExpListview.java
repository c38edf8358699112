/*
 * Expandable list view whose height is always measured with a limit of at most 2000 pixels,
 * whatever height limit the parent passes in.
 */
package com.renvetia.nativox.customs;

import android.content.Context;
import android.widget.ExpandableListView;

public class CustExpListview extends ExpandableListView {
	private int numElem = 1;
	private int cat = 1;
	private int sizeElem = 120;

	public CustExpListview(Context context, int numElem, int cat) {
		super(context);

		this.numElem = numElem;
		this.cat = cat;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is discarded, so the list can grow up to 2000 px, for example
		// inside a scrolling container.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
	}
}
