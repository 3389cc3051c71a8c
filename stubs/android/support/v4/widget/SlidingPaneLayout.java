package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's SlidingPaneLayout (not available here): it never slides.
 * The two panes are shown side by side: the first child on the left at the width its layout
 * params ask for, the second child filling the rest. Both take the full height.
 */
public class SlidingPaneLayout extends ViewGroup {

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** True while both panes are shown, which in this layout is always. */
    public boolean isOpen() {
        // Fixed here; the library's value changes as the pane slides when both panes can't fit.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int widthSpec;
            if (i == 0) {
                // The left pane keeps its own width, at most the whole layout.
                widthSpec = getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), 0,
                        child.getLayoutParams().width);
            } else {
                // Later children get exactly the width that is left; the layout_weight that the
                // library uses is ignored.
                widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth - used), MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, heightSpec);
            used += child.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }
}
