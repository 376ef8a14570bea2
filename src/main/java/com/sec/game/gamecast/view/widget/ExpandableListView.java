/*
 * A ListView that can be told to size itself to all of its rows, for use inside a scrolling
 * parent. When expanded, onMeasure lets the list lay out every row under a near-unbounded height
 * and writes the result into its layout params. It skips re-measuring while the child count and
 * adapter count stay the same. A separate flag makes performItemClick ignore row clicks.
 */
package com.sec.game.gamecast.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandableListView extends ListView {
	boolean expanded = false;
	boolean performClick = false;
	/**
	 * Both start at -1, a count a real measure never produces, so the first expanded measure
	 * always takes the full path and records real counts.
	 */
	int PrevChildCount = -1;
	int PrevDataCount = -1;
	
	
	public ExpandableListView(Context context) {
		super(context);
	}
	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean _expanded) {
		expanded = _expanded;
	}
	
	public boolean isPerformClick() {
		return performClick;
	}
	
	public void setPerformClick(boolean _performClick) {
		performClick = _performClick;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(isExpanded()) {
			
			// A null adapter counts as unchanged. When nothing changed, the parent's spec sizes
			// are reused as is, so repeated layout passes don't re-measure every row.
			if(getChildCount() == PrevChildCount && (getAdapter() == null || getAdapter().getCount() == PrevDataCount)) {
				setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			} else {
				// MeasureSpec keeps its mode in the top two bits, so the size must fit in the
				// remaining 30. Shifting right by 2 gives the largest height that still fits, and
				// AT_MOST with it lets the list report the full height of all rows.
				int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
				super.onMeasure(widthMeasureSpec, expandSpec);
				
				ViewGroup.LayoutParams params = getLayoutParams();
				params.height = getMeasuredHeight();
				
				setFocusable(false); // do not steal focus from scrollview!
				
				PrevChildCount = getChildCount();
				PrevDataCount = (getAdapter() != null) ? getAdapter().getCount() : 0;
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {

		// While performClick is set, every row click returns false without reaching the item click
		// listener.
		return (performClick)? false : super.performItemClick(view, position, id);
    }
	
}
