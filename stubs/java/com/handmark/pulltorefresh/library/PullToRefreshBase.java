// Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout around the refreshable view with a
// hint label above it (pull down at the top) and one below it (pull up at the end). A pull that reaches the threshold
// calls the OnRefreshListener2 and shows the label until onRefreshComplete(). The app sets Mode.BOTH on every list, so
// both pulls are always on.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only BOTH exists in this stub; the library's Mode also has DISABLED, PULL_FROM_START,
     * PULL_FROM_END and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int FRICTION = 2;

    private final T mRefreshableView;
    private final TextView mStartLabel;
    private final TextView mEndLabel;
    private final int mThreshold;
    private final int mTouchSlop;
    private OnRefreshListener2<T> mListener;
    private CharSequence mLastUpdated;
    private boolean mRefreshing;
    private TextView mDragging;
    private float mDownX;
    private float mDownY;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mStartLabel = newLabel(context);
        mEndLabel = newLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mStartLabel, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mEndLabel, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * The mode is ignored in this stub; in the library it decides which of the two pulls are
     * enabled.
     */
    public final void setMode(Mode mode) {
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return label -> {
            mLastUpdated = label;
            showText(mStartLabel);
            showText(mEndLabel);
        };
    }

    public final void setRefreshing() {
        post(() -> {
            if (!mRefreshing) {
                startRefreshing(mStartLabel);
            }
        });
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            showLabel(mStartLabel, 0, null);
            showLabel(mEndLabel, 0, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = null;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            if (mDragging == null && !mRefreshing && mListener != null && Math.abs(dy) > mTouchSlop
                    && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                if (dy > 0 && isReadyForPullStart()) {
                    mDragging = mStartLabel;
                } else if (dy < 0 && isReadyForPullEnd()) {
                    mDragging = mEndLabel;
                }
                if (mDragging != null) {
                    mDownY = ev.getY();
                }
            }
            break;
        }
        return mDragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - mDownY;
        int pulled = (int) Math.max(0, mDragging == mStartLabel ? dy : -dy) / FRICTION;
        boolean start = mDragging == mStartLabel;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            showLabel(mDragging, pulled, pulled < mThreshold ? (start ? "下拉刷新" : "上拉加载更多")
                    : (start ? "松开刷新" : "松开加载"));
            break;
        case MotionEvent.ACTION_UP:
            if (pulled >= mThreshold) {
                startRefreshing(mDragging);
            } else {
                showLabel(mDragging, 0, null);
            }
            mDragging = null;
            break;
        case MotionEvent.ACTION_CANCEL:
            showLabel(mDragging, 0, null);
            mDragging = null;
            break;
        }
        return true;
    }

    private void startRefreshing(TextView label) {
        if (mListener == null) {
            showLabel(label, 0, null);
            return;
        }
        mRefreshing = true;
        showLabel(label, mThreshold, label == mStartLabel ? "正在刷新…" : "正在加载…");
        if (label == mStartLabel) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setVisibility(GONE);
        return label;
    }

    private void showLabel(TextView label, int height, String hint) {
        LayoutParams params = (LayoutParams) label.getLayoutParams();
        params.height = height;
        label.setLayoutParams(params);
        label.setVisibility(height > 0 ? VISIBLE : GONE);
        label.setTag(hint);
        showText(label);
    }

    private void showText(TextView label) {
        Object hint = label.getTag();
        if (hint != null) {
            label.setText(mLastUpdated == null ? hint.toString() : hint + "\n最后更新：" + mLastUpdated);
        }
    }
}
