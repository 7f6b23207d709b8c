/*
 * Arranges the header spinner, the pulled view (which takes the spare height) and the footer
 * spinner in a column, and turns a vertical drag at either end into a refresh.
 * onInterceptTouchEvent watches the child's gesture until checkForDragStart sees a pull past the
 * slop at an allowed end that is ready. onTouchEvent then moves the view by half the finger's
 * travel and, on release past the threshold, starts a refresh. All touches go to the child until
 * onRefreshComplete.
 */
package com.bririrex.app.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout holding a refreshable view between a header and a footer spinner. Pulling the
 * view past its start (top) or end (bottom), as the mode allows, and letting go starts a refresh:
 * the spinner at that end shows and the refresh listener is called, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled to refresh. */
    public enum Mode {
        /**
         * BOTH lets a drag pick either end; DISABLED stops pulling but not setRefreshing.
         */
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

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Drag distance is divided by this, as a pull feels heavier than a scroll. */
    private static final float FRICTION = 2.0f;
    /**
     * This threshold is compared with the halved pull: at density 3 it is 180 px, so the finger
     * must travel 360 px.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private T mRefreshableView;
    private ProgressBar mHeaderSpinner;
    private ProgressBar mFooterSpinner;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * The end of the current or last pull, which picks the spinner and the listener method; it is
     * never BOTH.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    /**
     * Set from the start of a refresh until onRefreshComplete; while it is set, no drag can start.
     */
    private boolean mRefreshing;
    /**
     * True once a pull has begun in this gesture; from then on the layout, not the child, gets the
     * events.
     */
    private boolean mBeingDragged;
    private float mInitialY;
    private int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderSpinner = newSpinner(context);
        mFooterSpinner = newSpinner(context);
        // Called from the constructor, so a subclass's own fields are not yet initialised inside
        // it.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A zero height with weight 1 gives the view all the height the spinners leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static ProgressBar newSpinner(Context context) {
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        return bar;
    }

    /** Makes the view that is pulled: a list, a grid... */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at its top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last row at its bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        // BOTH is recorded as a start pull until a drag picks an end, so a setRefreshing call
        // before any drag shows the header.
        mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // Only one kind of listener is kept; setting one drops the other.
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the spinner of the current end and calls the refresh listener, as a pull would. */
    public final void setRefreshing() {
        // A second call during a refresh does nothing, so the listener is not called twice.
        if (!mRefreshing) {
            startRefreshing();
        }
    }

    /** Ends a refresh: hides the spinners and allows the next pull. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderSpinner.setVisibility(GONE);
        mFooterSpinner.setVisibility(GONE);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        getRefreshableView().setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    private void startRefreshing() {
        mRefreshing = true;
        // Every mode except a pull from the end shows the header.
        if (mCurrentMode == Mode.PULL_FROM_END) {
            mFooterSpinner.setVisibility(VISIBLE);
        } else {
            mHeaderSpinner.setVisibility(VISIBLE);
        }
        callRefreshListener();
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            // OnRefreshListener2 is told which end was pulled; if the current mode is DISABLED
            // (setMode then setRefreshing), neither of its methods is called.
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, every event goes on to the child unchanged.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is not intercepted, so the child still gets it; only the starting point
                // is kept.
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkForDragStart(event);
                break;
            default:
                // Up, cancel and any other action end a drag in progress.
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child, which then gets a
        // cancel, and sends it to onTouchEvent.
        return mBeingDragged;
    }

    /** Starts a drag once the finger moved past the slop towards an end that may be pulled now. */
    private void checkForDragStart(MotionEvent event) {
        float diff = event.getY() - mInitialY;
        // A positive diff means the finger moved down. With a slop of 24 px, a move 30 px down on
        // a list at its top starts a start pull, and 30 px up at its bottom starts an end pull.
        if (diff > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (-diff > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // reached only when no child took the touch: keep the gesture to see if it pulls
            mInitialY = event.getY();
            mBeingDragged = false;
            return true;
        }
        if (!mBeingDragged && event.getAction() == MotionEvent.ACTION_MOVE) {
            checkForDragStart(event);
        }
        if (!mBeingDragged) {
            return false;
        }
        // The pull is signed: it is negative for end pulls, which lift the view, and a 240 px
        // finger move shifts the view by 120.
        float pull = (event.getY() - mInitialY) / FRICTION;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mRefreshableView.setTranslationY(pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mRefreshableView.setTranslationY(0);
                float minPull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                // A cancel only puts the view back; an up starts a refresh when the pull, in
                // either direction, reached minPull.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(pull) >= minPull) {
                    startRefreshing();
                }
                return true;
            default:
                return true;
        }
    }
}
