// Stand-in for the Handmark pull-to-refresh library: a wrapper that adds pull-down-to-refresh to the view it holds.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.DefaultIndicatorLayout;

/**
 * A vertical layout holding an indicator above the refreshable view. A downward pull that starts
 * while the refreshable view shows its top opens the indicator; released past the threshold, it
 * stays open and the refresh listener is called until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edge a pull starts from. */
    public enum Mode {
        /**
         * The library also has pull-from-end, both, disabled and manual-only modes.
         */
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The finger moves this many times the distance the indicator opens. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final DefaultIndicatorLayout indicator;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);

        indicator = new DefaultIndicatorLayout(context, Mode.PULL_FROM_START);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        // The view takes the XML attributes for its look; id, visibility and background stay
        // with this wrapper.
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableView.setBackground(null);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a downward pull means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Closes the indicator at once; the library scrolls it shut with an animation.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        setIndicatorHeight(0);
    }

    /** Children given in a layout file go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == indicator || child == refreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }

    private boolean canPull() {
        return !refreshing && refreshableView.isEnabled() && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = canPull();
                return pulling;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    setIndicatorHeight(pullDistance(event));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(event) >= threshold) {
                    refreshing = true;
                    setIndicatorHeight(threshold);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setIndicatorHeight(0);
                }
                return true;
            default:
                return pulling;
        }
    }

    private int pullDistance(MotionEvent event) {
        return (int) Math.max(0, (event.getY() - downY) / FRICTION);
    }

    private void setIndicatorHeight(int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }
}
