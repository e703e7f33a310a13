// Stand-in for the Android-PullToRefresh library's list view: a ListView with one header row (the
// pull-from-start indicator, so data rows start at position 1) and one footer row (the pull-from-end
// indicator). Both rows are not selectable and collapse to zero height while idle.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalListView listView = new InternalListView(context, attrs);
        // The layout's attributes style the list, but the outer view keeps its id, padding and visibility.
        listView.setId(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        listView.setVisibility(View.VISIBLE);
        listView.addHeaderView(listView.headerRow, null, false);
        listView.addFooterView(listView.footerRow, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        if (last < list.getCount() - 1) {
            return false;
        }
        View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void showIndicator(boolean start, CharSequence text) {
        InternalListView list = (InternalListView) getRefreshableView();
        TextView label = start ? list.headerLabel : list.footerLabel;
        if (text == null) {
            label.setVisibility(View.GONE);
        } else {
            label.setText(text);
            label.setVisibility(View.VISIBLE);
        }
    }

    /** The ListView inside: holds the indicator rows and reports touches that reach it directly. */
    private class InternalListView extends ListView {
        final TextView headerLabel;
        final TextView footerLabel;
        final FrameLayout headerRow;
        final FrameLayout footerRow;

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            headerLabel = newLabel(context);
            footerLabel = newLabel(context);
            headerRow = wrap(context, headerLabel);
            footerRow = wrap(context, footerLabel);
        }

        private TextView newLabel(Context context) {
            TextView label = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad, pad, pad);
            label.setGravity(Gravity.CENTER);
            label.setVisibility(View.GONE);
            return label;
        }

        private FrameLayout wrap(Context context, TextView label) {
            // The row stays in the list; only the label inside is shown or hidden.
            FrameLayout row = new FrameLayout(context);
            row.addView(label, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            return row;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            onRefreshableViewTouch(ev);
            return super.dispatchTouchEvent(ev);
        }
    }
}
