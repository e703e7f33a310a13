// Stand-in for the Android-PullToRefresh library's base view: a FrameLayout holding one refreshable
// view. A vertical touch pull past a threshold at the top (or end) of the content starts a refresh
// from that end, if the Mode allows it, and calls the OnRefreshListener; setRefreshing() starts one
// from the start in code. isHeaderShown() tells whether the current or last refresh came from the start.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Which ends of the content may be pulled to start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Distance a finger must move, in dp, before letting go starts a refresh. */
    private static final int PULL_THRESHOLD_DP = 30;

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final float pullThreshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean headerShown;

    // Touch tracking of the current gesture.
    private boolean tracking;
    private float downY;
    private boolean startReady;
    private boolean endReady;
    private int pull = PULL_NONE;
    private boolean dispatching;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the view that holds the content; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its first row, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its last row, so a pull up starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    /** Shows text in the start (header) or end (footer) indicator; null hides it. */
    protected abstract void showIndicator(boolean start, CharSequence text);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        // Nothing to switch: pulls are always detected from touches here.
    }

    /** Whether the current (or last) refresh was started from the start end, i.e. shows the header. */
    public final boolean isHeaderShown() {
        return headerShown;
    }

    /** Starts a refresh from the start end and calls the listener, whatever the mode. */
    public final void setRefreshing() {
        startRefresh(true);
    }

    /** Ends the refreshing state and hides the indicators. */
    public final void onRefreshComplete() {
        refreshing = false;
        showIndicator(true, null);
        showIndicator(false, null);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        headerShown = fromStart;
        showIndicator(!fromStart, null);
        showIndicator(fromStart, fromStart ? "正在刷新..." : "正在加载...");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackPull(ev);
        boolean handled;
        dispatching = true;
        try {
            handled = super.dispatchTouchEvent(ev);
        } finally {
            dispatching = false;
        }
        // Keep receiving the gesture while a pull may still start, even over an empty list.
        return handled || tracking;
    }

    /** Called by the refreshable view for events that reach it without passing through this view. */
    void onRefreshableViewTouch(MotionEvent ev) {
        if (!dispatching) {
            trackPull(ev);
        }
    }

    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                startReady = !refreshing && mode.permitsPullFromStart() && isReadyForPullStart();
                endReady = !refreshing && mode.permitsPullFromEnd() && isReadyForPullEnd();
                tracking = startReady || endReady;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dy = ev.getY() - downY;
                pull = PULL_NONE;
                if (dy > 0 && startReady) {
                    pull = dy > pullThreshold ? PULL_START : PULL_NONE;
                    showIndicator(false, null);
                    showIndicator(true, pull == PULL_START ? "松开刷新" : "下拉刷新");
                } else if (dy < 0 && endReady) {
                    pull = -dy > pullThreshold ? PULL_END : PULL_NONE;
                    showIndicator(true, null);
                    showIndicator(false, pull == PULL_END ? "松开加载更多" : "上拉加载更多");
                } else {
                    showIndicator(true, null);
                    showIndicator(false, null);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    if (pull != PULL_NONE) {
                        startRefresh(pull == PULL_START);
                    } else {
                        showIndicator(true, null);
                        showIndicator(false, null);
                    }
                    pull = PULL_NONE;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    pull = PULL_NONE;
                    showIndicator(true, null);
                    showIndicator(false, null);
                }
                break;
            default:
                break;
        }
    }
}
