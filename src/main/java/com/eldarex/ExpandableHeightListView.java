/*
 * A ListView that, after setExpanded(true), measures itself tall enough for all its rows instead
 * of scrolling, and writes that height into its layout params.
 */
package com.eldarex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandableHeightListView extends ListView {
	boolean expanded = false;
	
    public ExpandableHeightListView(Context context) {
		super(context);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (expanded) {
            // Shifting right by two keeps the size inside MeasureSpec's size bits, since the top
            // two bits hold the mode; AT_MOST lets the list take only what its rows need.
            final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            final ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);        
    }
    
    public void setExpanded(boolean expand) {
        this.expanded = expand;
    }
}
