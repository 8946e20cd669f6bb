// Stand-in for the pull-to-refresh library's list view: a ListView inside PullToRefreshBase that takes the tag's list
// attributes (divider, dividerHeight) but not its id or visibility. Like the library, the inner list carries one
// non-selectable header row, so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.setId(NO_ID);
        list.setVisibility(VISIBLE);
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return isEmpty(list) || list.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int last = list.getCount() - 1;
        View lastView = list.getChildAt(last - list.getFirstVisiblePosition());
        return isEmpty(list) || list.getLastVisiblePosition() >= last
                && (lastView == null || lastView.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    private static boolean isEmpty(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter == null || adapter.isEmpty();
    }
}
